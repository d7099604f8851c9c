/*
 * Keeps a process-wide download manager that maps each URL to its FileInfoDto, reading rows from
 * or creating them in the ORMLite table, and starts one DownLoadTaskHttps thread per start() call.
 * start needs a row for the URL already in the table, which addTask creates; stop looks the URL up
 * in the map that start or addTask fills. reset stops the running task, deletes the file and
 * zeroes the stored progress so the next start begins at byte 0.
 */
package com.mibedor.bellepos.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.mibedor.bellepos.bean.FileInfoDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.http.DownloadListener;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DownLoaderMangerHttps {
	private static final String TAG = DownLoaderMangerHttps.class.getSimpleName();
	private Map<String, FileInfoDto> map;
	private Dao<FileInfoDto, String> helper;
	private static volatile DownLoaderMangerHttps manger;
	private Context mContext;

	private DownLoaderMangerHttps(Context context) {
		map = new HashMap<>();
		// The application context is kept so the singleton does not hold on to an Activity.
		this.mContext = context.getApplicationContext();
		helper = DbManager.getInstance(mContext).getDao(FileInfoDto.class);
	}


	public static synchronized DownLoaderMangerHttps getInstance(Context context) {
		if (manger == null) {
			synchronized (DownLoaderMangerHttps.class) {
				if (manger == null) {
					manger = new DownLoaderMangerHttps(context);
				}
			}
		}
		return manger;
	}

	public void start(String url, String filePath, DownloadListener listener) {
		if (TextUtils.isEmpty(url)) {
			listener.onDownloadFail("下载地址为空");
		} else {
			FileInfoDto info = null;
			try {
				// Takes the first row whose url column matches.
				info = helper.queryBuilder().where().eq("url", url).queryForFirst();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (info == null) {
				listener.onDownloadFail("查询数据库失败");
			} else {
				// The map entry is replaced by a fresh database copy, and the task gets that same
				// object, which is how stop() reaches the running thread.
				map.put(url, info);
				DownLoadTaskHttps task = new DownLoadTaskHttps(map.get(url), helper, listener, filePath, mContext);
				task.start();
			}
		}
	}

	public void stop(String url) {
		// Only raises the flag; the task notices it after its current buffer and saves its offset.
		map.get(url).setStop(true);
	}

	public void addTask(String url) {
		FileInfoDto info = null;
		try {
			info = helper.queryBuilder().where().eq("url", url).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (info == null) {
			info = createData(url);
			try {
				helper.createIfNotExists(info);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			map.put(url, info);
		} else {
			// An existing entry is kept, so the object shared with a running task is not replaced.
			if (!map.containsKey(url)) {
				map.put(url, info);
			}
		}
	}

	private FileInfoDto createData(String url) {
		// The name keeps the leading slash, e.g. a URL ending in /app.apk gives "/app.apk".
		String fileName = url.substring(url.lastIndexOf("/"));
		long time = System.currentTimeMillis();
		FileInfoDto info = new FileInfoDto();
		info.setUrl(url);
		info.setFileName(fileName);
		info.setCreateTime(time);
		info.setModifyTime(time);
		return info;
	}

	public void reset(String url, String filePath) {
		stop(url);
		try {
			File file = new File(filePath);
			if (file.exists()) {
				boolean deleted = file.delete();
				if (!deleted) {
					Log.e("DownLoaderManger", "file.delete() false!");
				}
			}
			// Pauses briefly after stopping so a running task can see the stop flag before the row
			// is rewritten.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		resetData(url);
	}

	private void resetData(String url) {
		FileInfoDto info = null;
		try {
			info = helper.queryBuilder().where().eq("url", url).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (info != null) {
			// Zeroing offset and length makes the next start, which re-reads the row, download
			// from the beginning.
			info.setFinished(0);
			info.setLength(0);
			try {
				helper.update(info);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
