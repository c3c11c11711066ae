/*
 * Keeps a database table of the .mp4 and .3gp files in one directory in step with the disk.
 * startWatching clears the table, lists the videos already there and has a background thread
 * insert them, then starts observing. onEvent then adds a file once its writer closes it and
 * removes it when it is deleted. A generation counter, changed under the object lock by each start
 * and stop, lets an outdated scan thread quit, and isDone marks the end of the current scan.
 */
package com.cyridor.library.yun.util.db;

import android.content.Context;
import android.os.FileObserver;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VideoDirObserver extends FileObserver {
	private static final String TAG = "VideoDirListener";
	private static final long BASE_RECORDER_TIME = 5 * 60 * 1000;// 五分钟
	private static final String FORMAT = ".mp4";
	private static final String FORMAT_3GP = ".3gp";
	private File videoFiles[];
	private String directory;
	private volatile boolean isDone = false;
	/**
	 * A scan thread compares against this before each insert, so it cannot refill a table that was
	 * cleared after the scan began.
	 */
	private int generation = 0;
	private long lastModifyTime = 0;
	private int count = 0;

	public VideoDirObserver(Context context, String path) {
		super(path);
		directory = path;
	}

	public boolean isRetrieveOver() {
		return isDone;
	}

	public boolean isRecording() {
		// Time is in seconds. lastModifyTime starts at 0 and refreshes only on every fifth MODIFY
		// event, so a file written in fewer than five chunks never reads as recording.
		return ((System.currentTimeMillis() / 1000) - lastModifyTime) < 5;
	}

	@Override
	public void startWatching() {
		synchronized (this) {
			generation++;
			isDone = false;
			DatabaseManager.getInstance().deleteFromDatabase(null);
		}
		listAllVedio(directory);
		super.startWatching();
	}

	@Override
	public void stopWatching() {
		synchronized (this) {
			generation++;
			DatabaseManager.getInstance().deleteFromDatabase(null);
			isDone = false;
		}
		super.stopWatching();
	}

	@Override
	public void onEvent(int event, String path) {
		String filepath = null;
		// Masking strips flag bits such as IN_ISDIR so the plain event constants can match.
		switch (event & FileObserver.ALL_EVENTS) {
			case FileObserver.ACCESS:
				break;
			case FileObserver.CLOSE_WRITE:
				if (!isVideo(path)) return; // just video
				// The event gives a name relative to the watched directory, so directory must end
				// with a path separator.
				filepath = directory + path;
				Log.d(TAG, "close:" + path);

				File file = new File(filepath);

				if ( file.exists() && file.isFile() ) {
					DatabaseManager.getInstance().insertDataBase(filepath);
				} else {
					Log.i(TAG, "not a file or not exists: " + path);
				}
				break;
			case FileObserver.CREATE:
				break;
			case FileObserver.DELETE:
				if (!isVideo(path)) return; // just video
				filepath = directory + path;
				Log.d(TAG, "del:" + path);
				DatabaseManager.getInstance().deleteFromDatabase(filepath);
				break;
			case FileObserver.MODIFY:
				if (!isVideo(path)) return; // just video
				// 每 5 次修改事件刷新一次录制时间
				count++;
				if (count >= 5) {
					lastModifyTime = (System.currentTimeMillis()/1000);
					count = 0;
				}
				break;
			default :
				break;
		}
	}

	private boolean isVideo(String path) {
		if (path == null) {
			Log.i(TAG, "null path");
			return false;
		}
		return path.endsWith(FORMAT) || path.endsWith(FORMAT_3GP);
	}

	private void listAllVedio(String path) {
		File directory = new File(path);

		videoFiles = directory.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(FORMAT) || name.endsWith(FORMAT_3GP);
			}
		});
		// listFiles returns null when the path is not a readable directory; that case, like an
		// empty directory, marks the scan done at once.
		if (videoFiles != null && videoFiles.length > 0) {
			Log.i(TAG, "already has file: " + videoFiles.length);
			int gen;
			synchronized (this) {
				gen = generation;
			}
			new Thread(new RetrieveMetaInfo(videoFiles, gen)).start();
		} else {
			isDone = true;
		}
	}

	private class RetrieveMetaInfo implements Runnable {
		private final File[] files;
		private final int gen;

		RetrieveMetaInfo(File[] files, int gen) {
			this.files = files;
			this.gen = gen;
		}

		@Override
		public void run() {
			for (File file : files) {
				String path = file.getAbsolutePath();

				synchronized (VideoDirObserver.this) {
					// Quits without touching isDone once a start or stop has moved the generation
					// on.
					if (gen != generation) return;
					DatabaseManager.getInstance().insertDataBase(path);
				}
			}
			synchronized (VideoDirObserver.this) {
				if (gen != generation) return;
				videoFiles = null;
				isDone = true;
			}
		}
	}

	/**
	 * @param metadataDate  eg: 20190102T010203.004Z
	 * @return 0 if err
     */
	public static long getTimestamp(String metadataDate) {
		try {
			DateFormat utcFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'");
			utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Reads the text as GMT and returns epoch milliseconds; text that does not match the
			// pattern ends in the catch and yields 0.
			Date date = utcFormat.parse(metadataDate);
			return date.getTime();
		} catch (ParseException e) {
			Log.i(TAG, "convert date err: " + metadataDate);
			e.printStackTrace();
		}
		return 0;
	}
}
