/*
 * Posts and cancels the ongoing-call notification. showNotificationForCall takes its text from
 * VoipCallUtils.getCallStateBySession and sets a tap intent that reopens CallVoipActivity. isNet
 * checks both the network and the login state and shows a dialog when either fails. Notification
 * manager lookups use GlobalData.globalContext.
 */
package com.ixvitro.bossmailQNew.activity.voip.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ixvitro.bossmailQNew.activity.voip.CallVoipActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

/**
 * 只限本项目中看到的通知栏代用的Util
 */
@SuppressWarnings("deprecation")
public class VoipNotifications {
	private NotificationCompat.Builder inCallNotification;
	private Integer notificationPrimaryTextColor = null;

	public void showNotificationForCall(Context context) {
		// Retrieve notification manager
		NotificationManager notificationManager = (NotificationManager) GlobalData.globalContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// Creates notification
		String mainText = VoipCallUtils.getCallStateBySession(GlobalData.globalContext);
		long when = System.currentTimeMillis();
		Notification.Builder builder = new Notification.Builder(context);
		
		// Set the info for the views that show in the notification panel.
		Intent notificationIntent = new Intent(GlobalData.globalContext, CallVoipActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a CallVoipActivity already on top instead of stacking a
		// new one. The extra lets the activity know it was opened from the notification.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("intent_from_notification", true);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so old
		// extras are not delivered.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		builder.setContentTitle(mainText);
		builder.setContentText(mainText);
		builder.setSmallIcon(android.R.drawable.stat_sys_phone_call);
		builder.setContentIntent(contentIntent);
		
		Notification nf = builder.getNotification();
		// Auto-cancel removes the notification once it is tapped.
		nf.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// Because the id is fixed at 2, each call replaces the previous notification, and
		// cancelNotificationById(2) removes it.
		notificationManager.notify(2, nf);
	}
	
	/**
	 * 判定系统网络是否可用，条件是判断是否账号在线
	 * @return
	 */
	public static boolean isNet(Context context){
		boolean b = false;
		//判断系统网络是否可用
		if(ZzyUtil.isSystemNetAvailable(context)) {
			//判断账号是否在线
			if(GlobalData.IS_ACCOUNT_ONLINE == 0) {
				b = true;	
			}
		}
		// The dialog appears on either failure, before false is returned.
		if(!b) VoipViewUtils.showDialogForNotNet(context);
		return b;
	}


	public static void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) GlobalData.globalContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted, not only the call one.
		notificationManager.cancelAll();
	}
	
	public void cancelNotificationById(int NOTIFICATION_ID) {
		NotificationManager notificationManager = (NotificationManager) GlobalData.globalContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID);
	}
}
