/*
 * Downloads an APK over HTTP on a background thread, shows progress with a pause/continue button
 * in a custom notification, and launches the package installer when the download is complete.
 * onStartCommand accepts CMD_DOWNLOAD or CMD_PAUSE, and the notification button sends those same
 * commands back to the service. State is shared across threads in static flags and instance
 * counters, guarded by the class lock. Resuming sends a Range header from curLength and writes at
 * that offset. Notification changes are posted to the main-thread Handler, and onFinish resets the
 * counters, installs the package and stops the service.
 */
package com.ixvitro.bossmailQNew.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.FileUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

public class UpgradeAppService extends Service {
	private static final Logger logger = Logger.getLogger("");

	/**
	 * Static so that the static cancelNotif can reach it; it stays null until the service has been
	 * created.
	 */
	private static NotificationManager notificationManager;
	private static final int UPGRADE_NOTIFICATION_ID = 10001;
	private Handler handler;
	private Notification notif;
	/**
	 * Bytes written so far; used both as the Range start and as the file seek offset.
	 */
	int curLength = 0;
	/**
	 * Read from Content-Length only on a fresh start, because a resumed range response reports
	 * just the remaining bytes.
	 */
	int totalLength = 0;
	/**
	 * A command without a URL extra keeps the previous URL.
	 */
	String downloadUrl = "";
	static String filePath = "";

	/**
	 * Set by cancelNotif; it suppresses notification updates and the completion check. It is
	 * static, so it outlives the service instance.
	 */
	static boolean exit;
	/**
	 * 是否还在正常下载中
	 */
	static boolean goingDownload;
	/**
	 * 通知栏作为下载progress 是否正在更新中
	 */
	public static boolean normalUpdating;
	/**
	 * 已经下载完成
	 */
	static boolean downloaded;
	public static final String KEY_EXTRA_CMD = "downloadCmd";
	public static final String KEY_EXTRA_URL = "downloadUrl";
	public static final int CMD_DOWNLOAD = 0;
	public static final int CMD_PAUSE = 1;

	/**
	 * Progress as fractions from 0 to 1; oldPercent is the value last pushed to the notification.
	 */
	private float curPercent, oldPercent;
	/**
	 * The loop compares itself against this field, so an older thread stops writing once a newer
	 * one replaces it.
	 */
	private DownloadThread downloadThread;

	private void updateNotification() {
		if (goingDownload) {
			updateNotificationProgress();
		} else {
			updateNotification4Pause();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		initNotif();
		UpgradeAppService.normalUpdating = true;
	}

	private void initNotif() {
		Intent intent = new Intent();
		// Empty intent with flags 0; the first progress or pause update replaces it.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		notif = new Notification();
		notif.icon = R.drawable.notice_logo_sm_b;
		notif.tickerText = GlobalData.appContext.getResources().getString(R.string.now_downloading_upgrade);
		notif.contentView = new RemoteViews(this.getPackageName(), R.layout.notification_upgrade);
		notif.contentIntent = contentIntent;
	}

	/**
	 * Shows the paused state; the button sends CMD_DOWNLOAD, so tapping it resumes the download.
	 */
	private void updateNotification4Pause() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.d("upgrade", "通知栏变为暂停");
				notif.contentView.setTextViewText(R.id.download_state, GlobalData.appContext.getResources().getString(R.string.have_paused));
				notif.contentView.setProgressBar(R.id.download_pb, totalLength, curLength, false);
				notif.contentView.setImageViewResource(R.id.control_bt, R.drawable.carry_on);
				notif.contentView.setTextViewText(R.id.control_hint_tv, GlobalData.appContext.getResources().getString(R.string.continu));
				Intent nullIntent = new Intent(UpgradeAppService.this, UpgradeAppService.class);
				nullIntent.setPackage(getPackageName());
				nullIntent.putExtra(KEY_EXTRA_CMD, CMD_DOWNLOAD);
				// Pause and resume intents share request code 0 and the same component, and extras
				// do not distinguish pending intents. FLAG_CANCEL_CURRENT makes the new extra take
				// effect.
				PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, nullIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				notif.contentView.setOnClickPendingIntent(R.id.control_bt, pendingIntent);
				notif.contentIntent = pendingIntent;

				notificationManager.notify(UPGRADE_NOTIFICATION_ID, notif);
			}
		});

	}

	/**
	 * Used when a download starts, so the notification switches at once. It still records
	 * oldPercent so that later throttling compares against it.
	 */
	private void updateProgressNoCompare() {

		if (totalLength != 0) {
			curPercent = curLength * 1.0f / totalLength;
		}
		oldPercent = curPercent;
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.d("upgrade", "通知栏变为下载中,不比较进度增长");
				notif.contentView.setTextViewText(R.id.download_state, GlobalData.appContext.getResources().getString(R.string.downloading));
				notif.contentView.setProgressBar(R.id.download_pb, totalLength, curLength, false);
				notif.contentView.setImageViewResource(R.id.control_bt, R.drawable.time_out);
				notif.contentView.setTextViewText(R.id.control_hint_tv, GlobalData.appContext.getResources().getString(R.string.paused));
				Intent pauseIntent = new Intent(UpgradeAppService.this, UpgradeAppService.class);
				pauseIntent.setPackage(getPackageName());
				pauseIntent.putExtra(KEY_EXTRA_CMD, CMD_PAUSE);
				PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, pauseIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				notif.contentView.setOnClickPendingIntent(R.id.control_bt, pendingIntent);
				notif.contentIntent = pendingIntent;
				notificationManager.notify(UPGRADE_NOTIFICATION_ID, notif);
			}
		});
	}

	private void updateNotificationProgress() {
		/**
		 * 只有在进度增长超过百分之1才更新通知栏
		 */
		if (totalLength != 0) {
			// Skipped while the total is 0, so the percentages stay at their last values.
			curPercent = curLength * 1.0f / totalLength;
		}

		// Example: with a total of 2,000,000 bytes and 0.10 last shown, a repost happens once
		// curLength reaches 220,000. With an unknown total, every call reposts.
		if (curPercent - oldPercent >= 0.01d || totalLength == 0) {
			oldPercent = curPercent;
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.d("upgrade", "通知栏变为下载中 ");
					notif.contentView.setTextViewText(R.id.download_state, GlobalData.appContext.getResources().getString(R.string.downloading));
					notif.contentView.setProgressBar(R.id.download_pb, totalLength, curLength, false);
					notif.contentView.setImageViewResource(R.id.control_bt, R.drawable.time_out);
					notif.contentView.setTextViewText(R.id.control_hint_tv, GlobalData.appContext.getResources().getString(R.string.paused));
					Intent pauseIntent = new Intent(UpgradeAppService.this, UpgradeAppService.class);
					pauseIntent.setPackage(getPackageName());
					pauseIntent.putExtra(KEY_EXTRA_CMD, CMD_PAUSE);
					PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, pauseIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					notif.contentView.setOnClickPendingIntent(R.id.control_bt, pendingIntent);
					notif.contentIntent = pendingIntent;
					notificationManager.notify(UPGRADE_NOTIFICATION_ID, notif);
				}
			});

		}
	}

	class DownloadThread extends Thread {

		@Override
		public void run() {
			HttpURLConnection connection = null;
			try {
				/**
				 * 防止暂停后恢复，已经下载完毕后又下载。
				 */
				if (downloaded && !filePath.equals("")) {
					// If the finished file was deleted, the flag is cleared and the download runs
					// again.
					if (new File(filePath).exists()) {
						onFinish(filePath);
						return;
					} else {
						downloaded = false;
					}
				}
				URL url = new URL(downloadUrl);
				connection = (HttpURLConnection) url.openConnection();

				/**
				 * set the continuity
				 */
				connection.setRequestProperty("RANGE", "bytes=" + curLength + "-");

				connection.connect();

				// On resume (curLength > 0), the earlier total is kept.
				if (curLength == 0) {
					totalLength = connection.getContentLength();
				}
				System.out.println("totalLength = " + totalLength);
				long fileSpaceSize = FileUtil.getExternalStorageSize();
				File dir = FileUtil.getExternalStorageDirectory();
				/**
				 * 文件总大小不小于storage的空间大小，即sdcard空间不足
				 */
				boolean isSdCardSpaceFull = totalLength >= fileSpaceSize;
				if (dir != null) {
					if (isSdCardSpaceFull) {
						logger.warn("downFile: space is full...");
						if (GlobalData.appContext != null) {
							Message message = GlobalData.appContext.progressHandler.obtainMessage();
							message.what = 10002;
							GlobalData.appContext.progressHandler.sendMessage(message);
						}
						return;
					}

					InputStream is = null;
					is = connection.getInputStream();
					// Cleared so that filePath is set only when a write target is open.
					filePath = "";
					if (is != null) {
						/**
						 * SD卡中的安装包文件
						 */
						File file = new File(dir + "/BossMailQ", "BossmailQ.apk");
						file.getParentFile().mkdirs();

						// A leftover file whose size already equals the total is installed without
						// reading the stream.
						if (file.exists() && file.length() == totalLength) {
							onFinish(file.getAbsolutePath());
							return;
						}
						if (file.exists()) {
							// A fresh start truncates a leftover partial file; on resume the file
							// is kept so the seek continues after its bytes.
							if (curLength == 0) {
								file.delete();
								file.createNewFile();
							}

						}
						// "rws" makes each write reach the storage device, content and metadata,
						// before returning.
						RandomAccessFile randomFile = new RandomAccessFile(file, "rws");
						try {
							randomFile.seek(curLength);
							/**
							 * 文件路径
							 */
							filePath = file.getAbsolutePath();
							byte[] buf = new byte[1024];
							int len = 0;
							/**
							 * 判断循环的理由是goingDownload==false的时候（即用户暂停或取消下载时），不再循环
							 */
							while ((len = is.read(buf)) != -1 && goingDownload) {
								// Shares its lock with onStartCommand. A chunk read just before a
								// pause is dropped without advancing curLength, so the resumed
								// Range asks for it again.
								synchronized (UpgradeAppService.class) {
									if (!goingDownload || downloadThread != this) {
										break;
									}
									randomFile.write(buf, 0, len);
									curLength += len;
									if (goingDownload && !exit) {
										updateNotification();
									}
								}
							}
						} finally {
							// Closed even when a read or write throws.
							randomFile.close();
						}
						if (!exit) {
							synchronized (UpgradeAppService.class) {
								// Completion requires this thread to still be the active one and
								// every byte to be counted. Otherwise the notification is
								// refreshed, which shows the paused look when goingDownload is
								// false.
								if (goingDownload && downloadThread == this && curLength == totalLength) {
									Log.d("upgrade", "file:" + filePath);
									Log.d("upgrade", "下载完成");
									onFinish(filePath);
								} else {
									updateNotification();

								}
							}
						}
					}

					// Returns whether or not an input stream was obtained.
					return;
				}
				// Reached only when the storage directory is null.
				logger.warn("downFile: sdcard is unmount...");

				if (GlobalData.appContext != null) {
					Message message = GlobalData.appContext.progressHandler.obtainMessage();
					message.what = 10001;
					GlobalData.appContext.progressHandler.sendMessage(message);
				}
			} catch (IOException e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));

				if (GlobalData.appContext != null) {
					Message message = GlobalData.appContext.progressHandler.obtainMessage();
					message.what = -100001;
					GlobalData.appContext.progressHandler.sendMessage(message);
				}
				// Clearing the flag lets a later CMD_DOWNLOAD start a new thread. curLength is
				// kept, so that thread resumes after the bytes already written.
				goingDownload = false;
				GlobalData.isUpdating = false;
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));

				if (GlobalData.appContext != null) {
					Message message = GlobalData.appContext.progressHandler.obtainMessage();
					message.what = -100001;
					GlobalData.appContext.progressHandler.sendMessage(message);
				}
				goingDownload = false;
				GlobalData.isUpdating = false;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
				// Pauses and failures both clear isUpdating.
				if (goingDownload == false) {
					GlobalData.isUpdating = false;
				}
			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can restart a killed service with a null intent; nothing is started in that
		// case.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		int cmd = intent.getIntExtra(KEY_EXTRA_CMD, -1);
		String url = intent.getStringExtra(KEY_EXTRA_URL);
		this.downloadUrl = url == null ? downloadUrl : url;
		Log.d("upgrade", "cmd=" + cmd + " url=" + downloadUrl);
		synchronized (UpgradeAppService.class) {
			switch (cmd) {
				case CMD_DOWNLOAD:
					// Repeated download commands are ignored while a thread is running.
					if (!goingDownload) {
						goingDownload = true;
						// Reset because a previous finish() may have set this static flag.
						exit = false;
						updateProgressNoCompare();
						downloadThread = new DownloadThread();
						downloadThread.start();
					}
					break;
				case CMD_PAUSE:
					// The worker sees the flag on its next read and ends, leaving curLength ready
					// for a resume.
					goingDownload = false;
					updateNotification();
					break;
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Runs on the worker thread. Resetting the counters makes the next download start from zero,
	 * and downloaded with filePath lets a later start reuse the file.
	 */
	private void onFinish(String file) {
		goingDownload = false;
		GlobalData.isUpdating = false;
		curLength = 0;
		totalLength = 0;
		oldPercent = 0;
		curPercent = 0;
		downloaded = true;
		/**
		 * 下载完成后，在这边执行安装程序的操作
		 */
		handler.post(new Runnable() {

			@Override
			public void run() {
				notificationManager.cancel(UPGRADE_NOTIFICATION_ID);
			}
		});

		installApk(file);

		// Stopping the service also runs onDestroy, which clears goingDownload and cancels the
		// notification.
		this.stopSelf();
	}

	private void installApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The installer reads the package through the app's FileProvider (file_provider_paths).
		intent.setDataAndType(android.support.v4.content.FileProvider.getUriForFile(this,
				getPackageName() + ".fileprovider", new File(path)), "application/vnd.android.package-archive");
		// The read grant is needed for the installer to open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Start-only service; binding is not supported.
		return null;
	}

	@Override
	public void onDestroy() {
		Log.d("upgrade", "ondestroy");
		super.onDestroy();
		// Makes a running worker leave its loop after its next read.
		goingDownload = false;
		notificationManager.cancel(UPGRADE_NOTIFICATION_ID);
	}

	/**
	 * 停止下载升级包并取消通知栏提示
	 */
	public static void finish() {
		Intent serviceIntent = new Intent(GlobalData.appContext, UpgradeAppService.class);
		// Static helper that works through GlobalData.appContext, so it needs no service instance.
		boolean stoped = GlobalData.appContext.stopService(serviceIntent);
		System.out.println("结束下载更新的service:" + stoped);
		cancelNotif();
	}

	private static void cancelNotif() {
		// Sets the static flags directly so that a worker still running after the stop stops
		// updating and ends its loop.
		exit = true;
		goingDownload = false;
		if (notificationManager != null) {
			notificationManager.cancel(UPGRADE_NOTIFICATION_ID);
		}
	}
}
