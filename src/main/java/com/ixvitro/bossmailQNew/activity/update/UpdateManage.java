/*
 * Asks a version server whether a newer build exists and, if it does, opens SmallDialogActivity
 * with the new version, URL, remark and force flag. checkUpdate starts a thread that waits until
 * the client is on top, then runs one check. The check sets GlobalData.isUpdating and clears it on
 * every outcome except when the dialog is opened. Result codes go to the handler only when
 * isFromMoreOption is true, except in checkUpdate's own catch. Before opening the dialog, the
 * checking thread waits on hasInMain until setHasInMain(true) is called. A separate list of
 * IUpgradeListener objects is told about upgrades through notifyUpgrade.
 */
package com.ixvitro.bossmailQNew.activity.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.SmallDialogActivity;
import com.ixvitro.bossmailQNew.activity.iupdate.IUpgradeListener;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.service.UpgradeAppService;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.qroute.ServerInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.log4j.Logger;

public class UpdateManage {
	private static final Logger logger = Logger.getLogger("");
	/**
	 * Serves as both flag and monitor: versionUpdate waits on it while false, and setHasInMain
	 * notifies waiters once it is true.
	 */
	private static AtomicBoolean hasInMain = new AtomicBoolean(false);
	private static List<IUpgradeListener> listeners = new ArrayList<IUpgradeListener>();
	
	public static final int UPDATE_NO_NEED = -100000;
	public static final int UPDATE_FAIL = -100001;
	
	/**
	 * Sets the value on a new thread so the caller never blocks on the monitor. notify() wakes a
	 * single waiting checker, and it runs only when the value is true.
	 */
	public static void setHasInMain(boolean value) {
		new Thread() {
			public void run() {
				hasInMain.set(value);
				synchronized (UpdateManage.hasInMain) {
					if (UpdateManage.hasInMain.get()) {
						UpdateManage.hasInMain.notify();
					}
				}
			}
		}.start();
	}
	
	public static void checkUpdate(final boolean isFromMoreOption, 
				final Context context, final Handler progressHandler, final boolean isForce) {
		new Thread(new Runnable() {
            @Override
            public void run() {
                // Checks every 100 ms whether the client is on top; the thread only ends once that
                // is true.
                while (true) {
                    if (ZzyUtil.isClientRunTop(context)) {
                        try {
                            UpdateManage.checkUpdateThread(context, isFromMoreOption, progressHandler, isForce);
                    		System.out.println(" here ************************** ");
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                            // Sends UPDATE_FAIL whatever isFromMoreOption is, unlike the failure
                            // paths inside versionUpdate.
                            Message msg = progressHandler.obtainMessage();
                            msg.what = UPDATE_FAIL;
                            progressHandler.sendMessage(msg);
                        }
                        
                        // Makes exactly one attempt, whether it succeeded or threw.
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
	}
	
	private static void checkUpdateThread(Context context, final boolean isFromMoreOption, final Handler handler, boolean isForce) {
		GlobalData.isUpdating = true;
		versionUpdate(context, isFromMoreOption, handler, isForce);
	}
	
	private static void versionUpdate(Context context, final boolean isFromMoreOption, final Handler handler, boolean isForce) {
		String str = "";
		HttpClient client = new DefaultHttpClient();
		
		ServerInfo serverInfo = BQQueueManager.getInstance().getServerInfo(8);
		// A null server info means there is nowhere to ask, so the client is shut down here
		// because the finally block below has not been entered yet.
		if (serverInfo == null)
		{
		    client.getConnectionManager().shutdown();
		    if (isFromMoreOption) {
		        Message msg = handler.obtainMessage();
		        msg.what = UPDATE_FAIL;
		        handler.sendMessage(msg);
		    }
		    GlobalData.isUpdating = false;
		    return;
		}
		
		String updateURL = "http://" + serverInfo.getIp() + ":" + serverInfo.getPort() + "/CheckQVersion?version=" + GlobalData.ver;
		logger.info("updateURL:" + updateURL);
		HttpGet httpRequest = new HttpGet(updateURL);
		HttpResponse httpResponse = null;
		try {
				httpResponse = client.execute(httpRequest);
				InputStream instream = httpResponse.getEntity().getContent();
				if (instream != null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					while (true) {
						int readCount = -1;
						readCount = instream.read(buffer);
						if (readCount != -1) {
							out.write(buffer, 0, readCount);
							continue;
						} else {
							break;
						}
					}
					// The reply bytes are decoded as GBK before the prefix checks.
					str = new String(out.toByteArray(), "gbk");
					instream.close();
				}
				// A reply starting with "0" means no update; a reply starting with "-1" means the
				// server rejected the request; anything else is parsed as fields.
				if (str.startsWith("0")) {
					if (isFromMoreOption) {
						Message msg = handler.obtainMessage();
						msg.what = UPDATE_NO_NEED;
						handler.sendMessage(msg);
					}
					
					SystemSetting.getInstance().setUpgrade(false);
					GlobalData.isUpdating = false;
					return;
				}
				
				
				if (str.startsWith("-1")) {
					if (isFromMoreOption) {
						Message msg = handler.obtainMessage();
						msg.what = UPDATE_FAIL;
						handler.sendMessage(msg);
					}
					
					GlobalData.isUpdating = false;
					logger.warn("versionUpdate: params is error...");
					return;
				}
				
				// Expects "version|url|remark", e.g. "2.1.0|u|r". A reply with fewer than three
				// fields throws an index exception when param[1] or param[2] is read; the general
				// catch then turns it into UPDATE_FAIL.
				final String[] param = str.split("\\|");
				final String newVersion = param[0];			//最新软件版本号
				logger.info("versionUpdate: newVer:" + param[0] + "，url:" + param[1]);
				// A negative result means the installed version is older than the server's
				// version.
				if (compareVersion(GlobalData.ver, newVersion) < 0) {
					SystemSetting.getInstance().setUpgrade(true);
					// Blocks until the main screen has called setHasInMain(true); if interrupted,
					// it goes on to open the dialog anyway.
					synchronized (hasInMain) {
						if (!hasInMain.get()) {
							try {
								hasInMain.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					if (isForce && !UpgradeAppService.normalUpdating) {
						Intent intent = new Intent();
						intent.setClass(context, SmallDialogActivity.class);
						intent.putExtra("dialogType", 1);
						intent.putExtra("newVersion", param[0]);
						intent.putExtra("url", param[1]);
						intent.putExtra("remark", param[2]);
						intent.putExtra("isForce", isForce);
						// NEW_TASK is needed because context may not be an Activity.
						// GlobalData.isUpdating is left true on this path.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(context, SmallDialogActivity.class);
						intent.putExtra("dialogType", 1);
						intent.putExtra("newVersion", param[0]);
						intent.putExtra("url", param[1]);
						intent.putExtra("remark", param[2]);
						intent.putExtra("isForce", isForce);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				} else {
					if (isFromMoreOption) {
						Message msg = handler.obtainMessage();
						msg.what = UPDATE_NO_NEED;
						handler.sendMessage(msg);
					}
					SystemSetting.getInstance().setUpgrade(false);
					GlobalData.isUpdating = false;
				}

		} catch (IOException e1) {
			e1.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e1));
			if (isFromMoreOption) {
				Message msg = handler.obtainMessage();
				msg.what = UPDATE_FAIL;
				handler.sendMessage(msg);
			}
			GlobalData.isUpdating = false;
		} catch (Exception e) {
			logger.error(ZzyUtil.dumpThrowable(e));
			e.printStackTrace();
			if (isFromMoreOption) {
				Message msg = handler.obtainMessage();
				msg.what = UPDATE_FAIL;
				handler.sendMessage(msg);
			}
			GlobalData.isUpdating = false;
		} finally {
			// Shuts down the connection manager after every outcome that reached the try block.
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Compares dot-separated parts one by one and pads the shorter version with "0". Parts are
	 * compared as numbers, with string comparison when either part is not a number. For example,
	 * "1.2" vs "1.10" gives 2<10, so the result is negative; "1.2" vs "1.2.0" gives 0; "1.a" vs
	 * "1.b" falls back to string comparison and is negative.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Long.valueOf(Long.parseLong(sa)).compareTo(Long.valueOf(Long.parseLong(sb)));
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
	
	/**
	 * Copies the list under its lock and calls listeners outside it, so a listener can register or
	 * remove itself during the callback. Null entries are skipped.
	 */
	public static void notifyUpgrade(boolean f) {
		List<IUpgradeListener> snapshot;
		synchronized (listeners) {
			snapshot = new ArrayList<IUpgradeListener>(listeners);
		}
		for (IUpgradeListener temp : snapshot) {
			if (temp != null) {
				temp.notifyUpgrade(f);
			}
		}
	}
	
	/**
	 * Duplicates are allowed, and each copy is notified separately.
	 */
	public static void registerListener(IUpgradeListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	/**
	 * List.remove(Object) removes only the first matching entry.
	 */
	public static void removeListener(IUpgradeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
}
