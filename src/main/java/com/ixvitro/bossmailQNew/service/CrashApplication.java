package com.ixvitro.bossmailQNew.service;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.handle.ApplicationHandler;
import com.ixvitro.bossmailQNew.util.ConfigureLog4J;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * Sets the global context, configures log4j and holds the application handler that shows
 * toasts and notifications on the main thread. An uncaught exception is written to the log and
 * the logs are zipped for the feedback mail before the previous handler runs.
 */
public class CrashApplication extends Application {

	private static final Logger logger = Logger.getLogger(CrashApplication.class);
	/** Zipped log file name */
	public static final String ZIP_LOG_FILE_NAME = "/BossmailQ_log.zip";

	private static CrashApplication instance;
	private ApplicationHandler applicationHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// global context
		GlobalData.globalContext = this;
		// log4j
		ConfigureLog4J.configure(this);
		// the image loader the article rows and feed ads display their pictures with
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
				com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));
		// application handler, main thread
		applicationHandler = new ApplicationHandler(this);
		// log crashes
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
		logger.info("application onCreate...");
	}

	public Handler getApplicationHandler() {
		return applicationHandler;
	}

	/**
	 * Sends a message to the application handler
	 */
	public void sendMessage(Message msg) {
		applicationHandler.sendMessage(msg);
	}

	/**
	 * Shows a toast with the text
	 */
	public void sendShowToastMessage(String text) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = text;
		applicationHandler.sendMessage(msg);
	}

	/**
	 * Sends a message with an int argument, e.g. login failure (106) and its code
	 */
	public void sendShowToastMessage(int what, int arg1) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		applicationHandler.sendMessage(msg);
	}

	/**
	 * Sends a message to the application handler
	 */
	public static void sendShowMessage(int what, int arg1) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		instance.sendMessage(msg);
	}

	/**
	 * Path of the zipped log file
	 */
	public static String getZipLogFilePath(Context context) {
		return ZzyUtil.getInternalPath_NoSpace(context) + ZIP_LOG_FILE_NAME;
	}

	public static AudioManager getAudioManager() {
		return (AudioManager) instance.getSystemService(Context.AUDIO_SERVICE);
	}

	public static KeyguardManager getKeyguardManager() {
		return (KeyguardManager) instance.getSystemService(Context.KEYGUARD_SERVICE);
	}

	public static PowerManager getPowerManager() {
		return (PowerManager) instance.getSystemService(Context.POWER_SERVICE);
	}

	/**
	 * Zips the log4j files into getZipLogFilePath
	 */
	private void zipLogFiles() throws IOException {
		String logPath = ConfigureLog4J.getLogFilePath(this);
		String[] paths = {logPath, logPath + ".1"};
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(getZipLogFilePath(this)));
		try {
			byte[] buffer = new byte[4096];
			for (String path : paths) {
				File file = new File(path);
				if (!file.exists()) {
					continue;
				}
				zos.putNextEntry(new ZipEntry(file.getName()));
				FileInputStream fis = new FileInputStream(file);
				try {
					int len;
					while ((len = fis.read(buffer)) > 0) {
						zos.write(buffer, 0, len);
					}
				} finally {
					fis.close();
				}
				zos.closeEntry();
			}
		} finally {
			zos.close();
		}
	}

	/**
	 * Logs an uncaught exception, zips the logs, then calls the previous handler
	 */
	private class CrashHandler implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler defaultHandler;

		CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
			// A handler left by an earlier instance is skipped, so handlers do not pile up.
			while (defaultHandler instanceof CrashHandler) {
				defaultHandler = ((CrashHandler) defaultHandler).defaultHandler;
			}
			this.defaultHandler = defaultHandler;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			logger.error("uncaught exception in " + thread.getName() + ":" + ZzyUtil.dumpThrowable(ex));
			try {
				zipLogFiles();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			}
		}
	}
}
