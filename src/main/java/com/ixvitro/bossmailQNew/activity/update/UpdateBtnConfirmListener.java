/*
 * Lets the update dialog's confirm button start an update in one of two ways. With force on, it
 * downloads the APK itself on a background thread into a fixed folder on external storage and
 * shows progress in a horizontal dialog. When the download is done, it posts to a handler so the
 * system installer opens through a FileProvider URI. With force off, it hands the URL to
 * UpgradeAppService and closes the dialog activity. Setup and download failures go as messages to
 * the progress handler of the global app context, which is skipped when that context is null.
 */
package com.ixvitro.bossmailQNew.activity.update;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.SmallDialogActivity;
import com.ixvitro.bossmailQNew.custom.ZzyProgressDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.service.UpgradeAppService;
import com.ixvitro.bossmailQNew.util.FileUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

public class UpdateBtnConfirmListener implements View.OnClickListener {
	private static final Logger logger = Logger.getLogger("");
	private SmallDialogActivity context;
	private String downUrl;
	private ZzyProgressDialog m_pd;
	private boolean isForce = false;
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs this
	 * listener, so down() runs the install step on that thread and not on the download thread.
	 */
	private Handler m_handler = new Handler();
	/**
	 * Cleared by the back key and read by the download loop once per 1024-byte chunk, so the loop
	 * stops partway through.
	 */
	private boolean isContinue = true;

	public UpdateBtnConfirmListener(SmallDialogActivity context, String downUrl,
			boolean isForce) {
		this.context = context;
		this.downUrl = downUrl;
		this.isForce = isForce;
	}

	public void onClick(View v) {
		if (isForce) {
			GlobalData.isUpdating = false;
			m_pd = ZzyUtil.getProcessDialog(
					context,
					context.getResources().getString(
							R.string.update_wait_downloading), false);
			m_pd.setCanceledOnTouchOutside(false);
			// 设置ProgressDialog 的进度条风格
			m_pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Returns true for every key, so the dialog's default key handling never runs; only a
			// back-key press dismisses it and stops the download.
			m_pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						m_pd.dismiss();
						isContinue = false;
					}
					return true;
				}
			});
			m_pd.show();
			downFile(downUrl);
		} else {
			Intent updateService = new Intent(context, UpgradeAppService.class);
			updateService.putExtra("downloadUrl", downUrl);
			updateService.putExtra("downloadCmd", 0);
			context.startService(updateService);
			context.finish();
		}
	}

	private void downFile(final String url) {
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				boolean isDown = true;
				String del = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.connect();
					// Returns -1 when the server sends no length; the space check then passes, and
					// an existing APK is always deleted because its size never equals -1.
					int length = conn.getContentLength();

					long spaceSize = FileUtil.getExternalStorageSize();
					// Counts as full when the size is equal to or larger than the free space, e.g.
					// 5,000,000 bytes against 5,000,000 free.
					boolean fullFlag = length >= spaceSize;
					File file = FileUtil.getExternalStorageDirectory();
					if (file == null) {
						logger.warn("downFile: sdcard is unmount...");
						if (GlobalData.appContext != null) {
							Message msg = GlobalData.appContext.progressHandler.obtainMessage();
							msg.what = 10001;
							GlobalData.appContext.progressHandler.sendMessage(msg);
						}
						return;
					}
					
					if (fullFlag) {
						logger.warn("downFile: space is full...");
						if (GlobalData.appContext != null) {
							Message msg = GlobalData.appContext.progressHandler.obtainMessage();
							msg.what = 10002;
							GlobalData.appContext.progressHandler.sendMessage(msg);
						}
						return;
					}
					m_pd.setMax(length);
					is = conn.getInputStream();
					if (is != null) {
						File apkFile = new File(file + "/BossMailQ", "BossmailQ.apk");
						apkFile.getParentFile().mkdirs();
						// A file that already exists with exactly the reported length is reused,
						// so isDown stays false and the flow goes straight to install.
						if (apkFile.exists() && apkFile.isFile()) {
							if (apkFile.length() != length) apkFile.delete();
							else isDown = false;
						}
						
						if (isDown) {
							try { fos = new FileOutputStream(apkFile); } catch(Exception e) { e.printStackTrace(); }
							del = apkFile.getAbsolutePath();
							byte[] buffer = new byte[1024];
							int ch = 0;
							int count = 0;
							while ((ch = is.read(buffer)) != -1) {
								// Returning here still runs the finally block, which cancels the
								// dialog, closes the streams and finishes the activity; no install
								// follows.
								if (!isContinue) return;
								fos.write(buffer, 0, ch);
								count += ch;
								m_pd.setProgress(count);
							}
							fos.flush();
						}
					}
					logger.info("downFile: download OK!!! path:" + del);
					if (fos != null) fos.close();
					// Passes the directory, not the file; update() adds the fixed APK name back
					// on.
					down(file.getPath() + "/BossMailQ");
				} catch (IOException e) {
					e.printStackTrace();
					logger.error(ZzyUtil.dumpThrowable(e));
					if (GlobalData.appContext != null) {
						Message msg = GlobalData.appContext.progressHandler.obtainMessage();
						msg.what = UpdateManage.UPDATE_FAIL;
						GlobalData.appContext.progressHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(ZzyUtil.dumpThrowable(e));
					if (GlobalData.appContext != null) {
						Message msg = GlobalData.appContext.progressHandler.obtainMessage();
						msg.what = UpdateManage.UPDATE_FAIL;
						GlobalData.appContext.progressHandler.sendMessage(msg);
					}
				} finally {
					// Runs on success as well as failure, so the dialog is cancelled and the
					// activity is finished right after the install runnable is posted.
					m_pd.cancel();
					if (fos != null) {
						try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
					}
					if (is != null) {
						try { is.close(); } catch (IOException e) { e.printStackTrace(); }
					}
					if (conn != null) {
						conn.disconnect();
					}
					context.finish();
				}
			};
		}.start();
	}

	private void down(String file) {
		m_handler.post(new UpdateRunnable(file));
	}

	/**
	 * Builds a content URI from the authority "<package>.fileprovider".
	 * FLAG_GRANT_READ_URI_PERMISSION lets the installer read the file, and NEW_TASK starts it in
	 * its own task.
	 */
	private void update(String file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(android.support.v4.content.FileProvider.getUriForFile(context,
				context.getPackageName() + ".fileprovider", new File(file + "/BossmailQ.apk")),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
		context.finish();
	}

	/**
	 * Runs on m_handler's thread; it cancels the progress dialog before launching the installer.
	 */
	class UpdateRunnable implements Runnable {
		private String fileDir;

		public UpdateRunnable(String fileDir) {
			this.fileDir = fileDir;
		}

		public void run() {
			m_pd.cancel();
			update(fileDir);
		}
	}

}
