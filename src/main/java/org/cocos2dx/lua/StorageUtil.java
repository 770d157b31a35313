/*
 * Chooses and remembers the directory the game writes files to. getOptimalFilesDir first checks
 * the static filesDir cache, then the "Game" shared preferences. Only if both are empty does it
 * scan the internal files directory and writable sdcard-like directories, then pick the one with
 * the most free MB. The choice is stored in both caches, so later calls and later launches skip
 * the scan until clean drops them. The static context must be set before any of this runs. The
 * remaining helpers report free and total space.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;
import org.cocos2dx.lua.Notification.Util;

public class StorageUtil extends Util {

	private static final int ERROR = -1;

	private static final String SDCARD = "sdcard";
	private static final String FILES_DIR = "filesDir";

	/**
	 * Must be assigned before getPreferences or getOptimalFilesDir is called, since both
	 * dereference it.
	 */
	public static Context context = null;
	private static String filesDir = null;
	public static long lastNotify = 0;	
	private static final StringBuffer errorBuffer = new StringBuffer();
	
	public static SharedPreferences getPreferences() {
		return context.getSharedPreferences("Game", Context.MODE_PRIVATE);
	}

	// 选出可用空间最大的存储路径，并缓存到 SharedPreferences
	public static String getOptimalFilesDir() {

		// Lookup order is memory cache, then preferences, then a fresh scan of storage.
		if (filesDir != null) {
			return filesDir;
		}

		SharedPreferences preferences = getPreferences();
		String path = preferences.getString(FILES_DIR, null);
		if (path != null) {
			filesDir = path;
			return filesDir;
		}

		List<StorageInfo> list = new ArrayList<StorageInfo>();
		addInternalStorage(list, context);
		addExternalStorage(list, context);

		StorageInfo[] array = new StorageInfo[list.size()];
		list.toArray(array);

		// Sorts ascending by free MB, so the last element has the most space: internal 500 and
		// sdcard 2000 selects the sdcard path.
		Arrays.sort(array, new Comparator<StorageInfo>() {

			@Override
			public int compare(StorageInfo lhs, StorageInfo rhs) {
				float span = lhs.size - rhs.size;
				if (span > 0) {
					return 1;
				} else if (span < 0) {
					return -1;
				} else {
					return 0;
				}
			}
		});

		if (array.length > 0) {
			StorageInfo selectedStorageInfo = array[array.length - 1];
			filesDir = selectedStorageInfo.path;
			File destinationDir = new File(filesDir);
			// Creates the chosen directory so callers can write into it immediately.
			destinationDir.mkdirs();

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(FILES_DIR, filesDir);
			editor.commit();
		} else {
			// 没有可用的存储
			filesDir = "";
		}

		if (errorBuffer.length() > 0) {
			errorBuffer.append("correct path: " + filesDir + "\n");
		}


		return filesDir;
	}

	/*
	 * 清空缓存的存储路径，下次调用 getOptimalFilesDir 时重新选择
	 */
	public static void clean() {
		filesDir = null;

		SharedPreferences preferences = getPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(FILES_DIR);
		editor.commit();
	}

	/**
	 * Appends a trailing separator, "/a/b" becomes "/a/b/", because validateSDCard appends
	 * "test.txt" directly to the path.
	 */
	private static String fixPath(String path) {
		if (!path.endsWith(File.separator)) {
			path += File.separatorChar;
		}
		return path;
	}

	private static void addInternalStorage(List<StorageInfo> list,
			Context context) {

		StorageInfo item = new StorageInfo();

		// add internal storage without detection
		item.path = fixPath(context.getFilesDir().getAbsolutePath());
		item.size = getAvailableInternalMemorySize();
		list.add(item);
	}

	private static void addExternalStorage(List<StorageInfo> list,
			Context context) {
		if (!externalMemoryAvailable()) {
			Log.i(StorageUtil.class.getName(),
					"the external storage is not available!");
			return;
		}

		// Scans the parent of the primary external directory for children whose names contain
		// "sdcard" in any letter case.
		File rootDir = Environment.getExternalStorageDirectory().getParentFile();

		File[] files = rootDir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.getName().toLowerCase(Locale.getDefault())
						.indexOf(SDCARD) != -1;
			}
		});

		// With no matching child, the primary external directory becomes the only candidate.
		if (files == null || files.length == 0) {
			File defaultSDCard = Environment.getExternalStorageDirectory();

			if (defaultSDCard == null) {
				Log.i(StorageUtil.class.getName(), "no sdcard");
				return;
			}

			files = new File[1];
			files[0] = defaultSDCard;
		}

		String path1 = null;
		File root1 = context.getExternalFilesDir(null);
		if (root1 != null) {
			/*
			 * 取应用外部目录中存储根之后的部分，例如 /Android/data/<package>/files
			 */
			String path = context.getExternalFilesDir(null).getAbsolutePath();
			// Searches for a separator starting two characters past the root length. With root
			// "/storage" and "/storage/emulated/0/Android/data/pkg/files", the search starts at
			// index 10 and finds index 17, giving "/0/Android/data/pkg/files".
			int index = path.toLowerCase(Locale.getDefault()).indexOf(File.separatorChar,
					rootDir.getAbsolutePath().length() + 2);
			path1 = path.substring(index);
		} else {
			String packageName = context.getPackageName();
			path1 = "/Android/data/" + packageName + "/files";
		}

		for (int i = 0; i < files.length; i++) {
			StorageInfo item = new StorageInfo();
			item.path = fixPath(files[i].getAbsolutePath() + path1);
			// Free space is measured on the volume root, not on the app subdirectory appended to
			// the path.
			item.size = calculateAvailableMemorySize(files[i].getAbsolutePath());

			// Keeps a candidate only if its write-and-read test passes and its free space is above
			// 0 MB.
			if (validateSDCard(item.path) && item.size > 0) {
				list.add(item);
			}
		}
	}

	/**
	 * Writes a test string to test.txt, reads it back as UTF-8 and deletes it. It returns true
	 * only if the text matches and the file is gone afterwards; any IOException yields false.
	 */
	private static boolean validateSDCard(String filesDir) {
		boolean result = false;
		String testContent = "This a test!这是一个测试！";

		File temp = new File(filesDir + "test.txt");
		FileOutputStream fos = null;
		FileInputStream fis = null;

		try {
			if (!temp.exists()) {
				temp.getParentFile().mkdirs();
				temp.createNewFile();
			}

			fos = new FileOutputStream(temp);
			fos.write(testContent.getBytes());

			fis = new FileInputStream(temp);
			// The buffer is sized from available(), which here is the number of bytes just
			// written.
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			String res = EncodingUtils.getString(buffer, "UTF-8");
			fos.close();
			fis.close();

			if (testContent.equals(res)) {
				temp.delete();

				if (!temp.exists()) {
					result = true;
				}
			}
		} catch (IOException e) {
			// 不可写，视为不可用
		} finally {
			try {
				if (fos != null) fos.close();
				if (fis != null) fis.close();
			} catch (IOException e) {
			}
		}
		return result;
	}

	protected static boolean externalMemoryAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	protected static int getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		return calculateAvailableMemorySize(path.getPath());
	}

	/**
	 * Returns 0 when no directory has been chosen yet or when the choice was empty.
	 */
	public static int getAvailableMemorySize() {
		if (filesDir == null || filesDir == "") {
			return 0;
		}
		return calculateAvailableMemorySize(filesDir);
	}
	
	// 可用空间，单位 MB
	private static int calculateAvailableMemorySize(String path) {
		int result = 0;
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			StatFs stat = new StatFs(file.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			result = (int) ((int) availableBlocks * blockSize / 1024 / 1024);
		} else {
			Log.i(StorageUtil.class.getName(), "can't not analyse the path: "
					+ path);
		}
		return result;
	}
	
	/**
	 * Result is in bytes, unlike the MB values used for choosing a directory.
	 */
	protected static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * Returns bytes, or ERROR (-1) when external storage is not mounted.
	 */
	protected static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return ERROR;
		}
	}

	/**
	 * Reads the primary external directory without checking that it is mounted, and returns the
	 * total in bytes as a float.
	 */
	protected static float getTotalExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (float) stat.getBlockCount() * stat.getBlockSize();
	}

	/**
	 * One candidate directory: path ends with a separator, and size is its free space in MB.
	 */
	private static class StorageInfo {
		public String path;
		public float size;
	}
}
