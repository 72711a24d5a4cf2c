package com.ixvitro.bossmailQNew;

import android.os.Environment;

import com.ixvitro.bossmailQNew.service.CrashApplication;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app's own Application on a phone whose storage has room from the start: Robolectric reports
 * no free space on any file system until told, and the app sets up its log file (log4j) when it
 * starts, before a test can say so. Use with @Config(application = PhoneApplication.class).
 * With -Dphone.dir=DIR (the start command) the app's storage is kept in DIR from one start to the
 * next, as a phone keeps it: its data folder (preferences, databases, files) and its external storage.
 */
public class PhoneApplication extends CrashApplication {

	@Override
	public void onCreate() {
		String phone = System.getProperty("phone.dir");
		if (phone != null) {
			try {
				// the data folder Robolectric made (new, empty) becomes a link to the phone's kept one
				Path kept = Files.createDirectories(Paths.get(phone, "data").toAbsolutePath());
				Files.delete(getDataDir().toPath());
				Files.createSymbolicLink(getDataDir().toPath(), kept);
				ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(Paths.get(phone, "sdcard").toAbsolutePath()));
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		ShadowStatFs.registerStats(getFilesDir().getParentFile(), 1 << 20, 1 << 19, 1 << 19);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		super.onCreate();
	}
}
