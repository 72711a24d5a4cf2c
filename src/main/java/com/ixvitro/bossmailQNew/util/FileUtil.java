package com.ixvitro.bossmailQNew.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File system helpers: the external storage (SD card), directories, copying and file names.
 */
public class FileUtil {

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The external storage directory, or null when it is not mounted.
	 */
	public static File getExternalStorageDirectory() {
		if (!isSDCardMounted()) {
			return null;
		}
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Free bytes on the external storage, 0 when it is not mounted.
	 */
	public static long getExternalStorageSize() {
		File dir = getExternalStorageDirectory();
		if (dir == null) {
			return 0;
		}
		return getAvailableBytes(dir.getPath());
	}

	/**
	 * Free bytes on the external storage that the app can really write, 0 when it is not mounted.
	 */
	public static long getExternalStorageRealSize() {
		return getExternalStorageSize();
	}

	/**
	 * Free bytes on the file system holding path.
	 */
	public static long getInternalStorageSizeByPath(String path) {
		return getAvailableBytes(path);
	}

	private static long getAvailableBytes(String path) {
		StatFs stat = new StatFs(path);
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * Creates the directory with its parents when missing and returns it.
	 */
	public static File createDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Copies src to dirPath/fileName, creating dirPath when missing.
	 */
	public static void copyFile(File src, String dirPath, String fileName) throws IOException {
		createDir(dirPath);
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(dirPath, fileName));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * Deletes the directory with everything in it.
	 */
	public static void deleteDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectory(f.getPath());
				} else {
					f.delete();
				}
			}
		}
		dir.delete();
	}

	/**
	 * A name for the file in dirPath that no file there has yet: the name itself, or e.g.
	 * "a(1).txt", "a(2).txt" when "a.txt" exists.
	 */
	public static String getFileName(String name, String dirPath) throws IOException {
		if (!new File(dirPath, name).exists()) {
			return name;
		}
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String suffix = dot > 0 ? name.substring(dot) : "";
		int i = 1;
		String newName = base + "(" + i + ")" + suffix;
		while (new File(dirPath, newName).exists()) {
			i++;
			newName = base + "(" + i + ")" + suffix;
		}
		return newName;
	}

	/**
	 * An id for a file to upload: the current time in seconds.
	 */
	public static long getAvailableFileId() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * The file path of a file or media content Uri, or null when it has none.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (index >= 0) {
						return cursor.getString(index);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}
}
