/*
 * onStartCommand creates the target file on the calling thread, then queues a task on
 * ThreadPoolUtils. The task streams the download into the file in 1KB chunks and starts the
 * package installer. The service stops itself once the task ends, whether or not the download
 * succeeded.
 */
package com.milerio.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.milerio.application.MyApplication;
import com.milerio.util.FileUtil;
import com.milerio.util.ThreadPoolUtils;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the new version (MyApplication.versionInfo) into FileUtil.updateFile, named by the
 * extra "app_name", then opens the installer.
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * This helper accepts null and only logs a failed close, so the finally block can close both
	 * streams whatever point was reached.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The file is created before the task is queued, so this step is done before the worker
		// opens FileUtil.updateFile.
		FileUtil.createFile(intent.getStringExtra("app_name"));
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				InputStream in = null;
				OutputStream out = null;
				try {
					in = new URL(MyApplication.versionInfo.getUpdateVersionUrl()).openStream();
					// false truncates any earlier download instead of appending to it.
					out = new FileOutputStream(FileUtil.updateFile, false);
					byte[] buffer = new byte[1024];
					int readsize;
					while ((readsize = in.read(buffer)) != -1) {
						out.write(buffer, 0, readsize);
					}
					// The streams are closed here so the file is complete before the installer
					// reads it; closing them again in finally does no harm.
					in.close();
					out.close();
					Intent install = new Intent(Intent.ACTION_VIEW);
					// A Service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					install.setDataAndType(Uri.fromFile(FileUtil.updateFile), "application/vnd.android.package-archive");
					startActivity(install);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeQuietly(in);
					closeQuietly(out);
				}
				// stopSelf sits outside the try, so it runs after a success and after a failure
				// alike.
				stopSelf();
			}
		});
		// The download is not restarted if the process is killed.
		return START_NOT_STICKY;
	}
}
