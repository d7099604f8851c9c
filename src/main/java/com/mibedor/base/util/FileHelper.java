package com.mibedor.base.util;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public class FileHelper {

	/**
	 * Makes the file and its parent folders if missing; true when the file exists afterwards.
	 */
	public static boolean createFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			return file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes the file, or the folder with everything in it.
	 */
	public static boolean deleteDirectory(String path) {
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	/**
	 * The extension after the last dot of the name ("zip"), or "".
	 */
	public static String getExt(String path) {
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		return dot > slash ? path.substring(dot + 1) : "";
	}
}
