/*
 * Finds, reads, writes and deletes files in the app cache directory, and picks between external
 * and internal storage for cache and files directories. Every cache operation goes through
 * getCacheDir, which uses external storage when it is mounted or not removable and internal
 * storage otherwise. Reads treat a file older than a given age as absent. Failures are logged or
 * turned into null or false rather than thrown.
 */
package caltavio.android.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Utility class to handle cache related operations.
 */
public class CacheUtils {

	/**
	 * Returns null when the file can't be opened or its age exceeds fileDuration; for example,
	 * with fileDuration 60000 a file modified 90000 ms ago is closed and dropped, while one
	 * exactly 60000 ms old is still returned.
	 */
	public static BufferedReader getFileFromCacheIfNotDeprecated(Context context, String filename, long fileDuration) {
		File cacheDirectory = getCacheDir(context);
		File cachedFile = new File(cacheDirectory, filename);

		BufferedReader res = null;
		try {
			// The reader is opened before the age check, so a missing file throws here and lands
			// in the catch.
			res = new BufferedReader(new FileReader(cachedFile));
			long now = System.currentTimeMillis();
			long lastModified = cachedFile.lastModified();
			if (now - lastModified > fileDuration) {
				// Cached file is old!
				IOUtils.closeQuietly(res);
				res = null;
			}
		} catch (Exception e) {
			// Couldn't open file
			L.i(e.getMessage());
		}
		return res;
	}

	public static void saveFileOnCache(Context context, String filename, String fileContent) {
		BufferedWriter bw = null;
		try {
			File cacheDirectory = getCacheDir(context);
			// A null cache directory makes the save a silent no-op.
			if (cacheDirectory == null)
				return;
			if (!cacheDirectory.exists())
				cacheDirectory.mkdirs();
			File cachedFile = new File(cacheDirectory, filename);

			bw = new BufferedWriter(new FileWriter(cachedFile));
			bw.write(fileContent);

		} catch (IOException e) {
			L.i(e.getMessage());
		} finally {
			// Runs on success and failure alike, so the writer is never left open.
			IOUtils.closeQuietly(bw);
		}
	}

	public static boolean removeFileFromCache(Context context, String file) {
		File cacheDirectory = getCacheDir(context);
		// Short-circuits, giving false when there is no directory, it doesn't exist, or the delete
		// fails.
		return cacheDirectory != null && cacheDirectory.exists() &&
				new File(cacheDirectory, file).delete();
	}

	public static File getDirInCacheDir(Context context, String subPath) {
		File cacheDir = getCacheDir(context);
		return cacheDir != null ? new File(cacheDir, subPath) : null;
	}

	public static File getCacheDir(Context context) {
		final File cacheDir;

		final String sdState = Environment.getExternalStorageState();
		// The external cache is used when storage is mounted, or when it isn't removable even if
		// not reported mounted.
		if (Environment.MEDIA_MOUNTED.equals(sdState) || !isExternalStorageRemovable()) {
			cacheDir = context.getExternalCacheDir();
		} else {
			cacheDir = context.getCacheDir();
		}

		return cacheDir;
	}

	public static File getFilesDir(Context context) {
		final File filesDir;

		final String sdState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdState) || !isExternalStorageRemovable()) {
			filesDir = context.getExternalFilesDir(null);
		} else {
			filesDir = context.getFilesDir();
		}

		return filesDir;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	static boolean isExternalStorageRemovable() {
		// Before Gingerbread, storage is always treated as removable.
		return !Utils.hasGingerbread() || Environment.isExternalStorageRemovable();
	}

	/**
	 * Get the usable memory size
	 *
	 * @param path
	 *            a file
	 * @return the usable space in bytes
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static long getUsableSpace(File path) {
		if (Utils.hasGingerbread()) {
			return path.getUsableSpace();
		}
		final StatFs stats = new StatFs(path.getPath());
		// Both factors are cast to long before multiplying, because a product like 4096 blocks of
		// size times 1000000 blocks would overflow int.
		return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
	}

}
