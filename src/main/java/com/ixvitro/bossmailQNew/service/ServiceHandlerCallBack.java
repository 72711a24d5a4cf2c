/*
 * Routes messages sent to a Handler by their code. Two codes only show a toast. The other listed
 * codes take the account offline, post a network notification when the client is not in the
 * foreground, and start a HandlerThread. That thread waits until the client is on top, then opens
 * SmallDialogActivity with dialogType 0 and the message code as "ack". Returning false lets the
 * Handler run its own handleMessage as well.
 */
package com.ixvitro.bossmailQNew.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.SmallDialogActivity;
import com.ixvitro.bossmailQNew.activity.login.LoginOutModel;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.NotificationHelper;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;

import org.apache.log4j.Logger;

public class ServiceHandlerCallBack implements Handler.Callback {

	private static final Logger logger = Logger.getLogger(ServiceHandlerCallBack.class);

	private final Context context;

	public ServiceHandlerCallBack(Context context) {
		super();
		this.context = context;
	}

	@Override
	public boolean handleMessage(Message msg) {
		logger.info("handleMessage:" + msg.what);
		// Fetched for every message, but only the offline branches read isCalling from it.
		VoipQServerCommunication voipQCommunication = VoipQServerCommunication.newInstance();
		switch (msg.what) {
			case -100000:
				//无需更新
				AndroidUtil.showShortToast(context, R.string.update_no_need);
				break;
			case -100001:
				//更新失败
				AndroidUtil.showShortToast(context, R.string.update_failed);
				break;
			
			// Unlike codes 3, 4, 9 and 10, this code goes offline only when an account is loaded,
			// and it leaves the stored account in place.
			case 2000:
				try {
					if (GlobalData.currentAccount != null) {
						LoginOutModel.toOffLine(false);
					}

					if (!ZzyUtil.isClientRunTop(context)) {
						NotificationHelper.notificationNetwork(context);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Started outside the try, so the dialog still appears when going offline throws
				// an IOException.
				new HandlerThread(msg.what).start();
				break;
			case 3:
			case 4:
			case 9:
			case 10:
				// These codes hang up any active call, go offline and call deleteAccountFromSp on
				// the current account.
				if (voipQCommunication.isCalling) {
					voipQCommunication.holdUpCall(-1);
				}
				try {
					LoginOutModel.toOffLine(false);
					if (GlobalData.currentAccount != null)
						GlobalData.currentAccount.deleteAccountFromSp(context, true);
					if (!ZzyUtil.isClientRunTop(context)) {
						NotificationHelper.notificationNetwork(context);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				new HandlerThread(msg.what).start();
				break;
			case 1000:
			case 5:
			case 6:
			case 7:
			case 8:
				// 强制下线
				if (voipQCommunication.isCalling) {
					voipQCommunication.holdUpCall(-1);
				}
				// Runs even when isCalling is false, so every code in this group tears down call
				// state.
				VoipQServerCommunicator.newInstance().forceHoldUp();
				try {
					LoginOutModel.toOffLine(false);
					if (!ZzyUtil.isClientRunTop(context)) {
						NotificationHelper.notificationNetwork(context);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
				new HandlerThread(msg.what).start();
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * A plain Thread, not android.os.HandlerThread; as an inner class it reads the outer context.
	 */
	public class HandlerThread extends Thread {
		private int ack;

		public HandlerThread(int ack) {
			this.ack = ack;
		}

		@Override
		public void run() {
			// Polls every 100 ms with no time limit, so the dialog is shown only once the user
			// brings the client to the front.
			while (!ZzyUtil.isClientRunTop(context)) {
				try {
					sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Intent intent = new Intent();
			intent.setClass(context, SmallDialogActivity.class);
			intent.putExtra("dialogType", 0);
			intent.putExtra("ack", ack);
			// Required because context may not be an Activity, and starting an activity from such
			// a context needs a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
