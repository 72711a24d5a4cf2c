package com.ixvitro.bossmailQNew.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.ixvitro.bossmailQNew.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File types: picture suffixes, the icon and the storage folder of a file by its suffix, and
 * opening a file with the app that handles its type.
 */
public class FileTypeUtil {

	/** Suffixes (lower case, with the dot) of pictures that are not animated. */
	public static final String[] STATIC_PIC_SUFFIX = { ".jpg", ".jpeg", ".png", ".bmp" };

	/** Suffixes (lower case, with the dot) of every picture type. */
	public static final List<String> PIC_SUFFIX = Arrays.asList(".jpg", ".jpeg", ".png", ".bmp", ".gif");

	/**
	 * Columns of a MediaStore image query, in this order: name, id, album id, album name, path,
	 * size.
	 */
	public static final String[] STORE_IMAGES = { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media._ID,
			MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE };

	/** Authority of the FileProvider declared in the manifest. */
	private static final String FILE_PROVIDER_AUTHORITY = "com.ixvitro.bossmailQNew.fileprovider";

	private static final List<String> DOC_SUFFIX = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf",
			"txt", "wps", "rtf");
	private static final List<String> IMAGE_SUFFIX = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif");
	private static final List<String> MUSIC_SUFFIX = Arrays.asList("mp3", "wav", "amr", "aac", "wma", "ogg", "m4a",
			"flac", "mid");
	private static final List<String> VIDEO_SUFFIX = Arrays.asList("mp4", "3gp", "avi", "rmvb", "rm", "mkv", "mov",
			"wmv", "flv");

	private static FileTypeUtil instance;

	public static synchronized FileTypeUtil getInstance() {
		if (instance == null) {
			instance = new FileTypeUtil();
		}
		return instance;
	}

	/**
	 * The icon of a file by its suffix (any case, without the dot).
	 */
	public int getResIdByFileSuffix(String suffix) {
		String s = suffix == null ? "" : suffix.toLowerCase(Locale.ENGLISH);
		if (IMAGE_SUFFIX.contains(s)) {
			return R.drawable.chat_toolbar_image_selector;
		}
		if (VIDEO_SUFFIX.contains(s)) {
			return R.drawable.chat_toolbar_video_selector;
		}
		return R.drawable.chat_toolbar_file_selector;
	}

	/**
	 * The folder under "other" that keeps a received file: doc, image, music, video or other.
	 */
	public static String getDirByFileName(String fileName) {
		String s = StringUtil.getFileNameSuffix(fileName).toLowerCase(Locale.ENGLISH);
		if (DOC_SUFFIX.contains(s)) {
			return "doc";
		}
		if (IMAGE_SUFFIX.contains(s)) {
			return "image";
		}
		if (MUSIC_SUFFIX.contains(s)) {
			return "music";
		}
		if (VIDEO_SUFFIX.contains(s)) {
			return "video";
		}
		return "other";
	}

	public static void openFile(File file, Activity activity) {
		openFile(file, activity, 0);
	}

	/**
	 * Opens the file with the app for its MIME type. type 0 is a chat file and 1 an affiche
	 * attachment; it picks the message shown when no app can open the file.
	 */
	public static void openFile(File file, Activity activity, int type) {
		String suffix = StringUtil.getFileNameSuffix(file.getName()).toLowerCase(Locale.ENGLISH);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
		if (mimeType == null) {
			mimeType = "*/*";
		}
		try {
			Uri uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, mimeType);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AndroidUtil.showShortToast_All(activity, type == 1 ? R.string.open_affiche_file_unknow : R.string.open_file_unknow);
		} catch (IllegalArgumentException e) {
			AndroidUtil.showShortToast_All(activity, type == 1 ? R.string.open_affiche_file_unknow : R.string.open_file_unknow);
		}
	}
}
