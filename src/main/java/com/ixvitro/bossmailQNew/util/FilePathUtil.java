package com.ixvitro.bossmailQNew.util;

import com.ixvitro.bossmailQNew.data.GlobalData;

import java.io.File;
import java.io.IOException;

/**
 * Folders of the app on the storage.
 */
public class FilePathUtil {

	/** Folder of the app on the external storage. */
	private static final String BQ_DIR = "BossMailQ";

	/** Folder of the downloaded advertisement pictures inside the app folder. */
	private static final String ADVERTISEMENT_DIR = "advertisement";

	/**
	 * The app folder on the SD card, created when missing.
	 *
	 * @throws IOException when no SD card is mounted
	 */
	public static String getBQSDcardPath() throws IOException {
		File externalDir = FileUtil.getExternalStorageDirectory();
		if (externalDir == null) {
			throw new IOException("external storage is not mounted");
		}
		return FileUtil.createDir(externalDir.getPath() + File.separator + BQ_DIR).getPath();
	}

	/**
	 * The advertisement folder, created when missing; in the app's internal files when there is no
	 * SD card.
	 */
	public static String getAdvertisementPath() {
		return FileUtil.createDir(ZzyUtil.getPath_NoSpace(GlobalData.globalContext) + File.separator + ADVERTISEMENT_DIR)
				.getPath();
	}
}
