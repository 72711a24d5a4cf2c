package com.ixvitro.bossmailQNew;

import android.os.Environment;

import com.ixvitro.bossmailQNew.service.CrashApplication;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app's own Application on a phone whose storage has room from the start: Robolectric reports
 * no free space on any file system until told, and the app sets up its log file (log4j) when it
 * starts, before a test can say so. Use with @Config(application = PhoneApplication.class).
 */
public class PhoneApplication extends CrashApplication {

	@Override
	public void onCreate() {
		ShadowStatFs.registerStats(getFilesDir().getParentFile(), 1 << 20, 1 << 19, 1 << 19);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		super.onCreate();
	}
}
