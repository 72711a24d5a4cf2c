/*
 * Gives the app sound, vibration and a persistent online/offline status notification.
 * notificationNetwork posts under the tag "network" and id 10000, which notifyNetWorkCancel and
 * clearNotification remove again; that cancel also clears the untagged id 10002. ring and vibrate
 * are instance methods, while the notification methods are static and read account state from
 * GlobalData.
 */
package com.ixvitro.bossmailQNew.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;

public class NotificationHelper {
	/**
	 * Points at the player of the latest ring call only; earlier players are stopped by their own
	 * threads.
	 */
	MediaPlayer mMediaPlayer;
	/**
	 * 响铃，时长为10秒
	 * @param mcontext
	 */
	public void ring(Context mcontext,int ms){
		try {
			Uri notification = RingtoneManager.getDefaultUri(0);
			mMediaPlayer = new MediaPlayer();
			final MediaPlayer player = mMediaPlayer;
			mMediaPlayer.setDataSource(mcontext,notification);
			AudioManager audioManager = (AudioManager)mcontext.getSystemService(Context.AUDIO_SERVICE);
			// Playback is skipped when the alarm stream is muted, but the stop thread below still
			// starts and releases the player.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0){
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
    			mMediaPlayer.setLooping(false);
    			mMediaPlayer.prepare();
    			mMediaPlayer.start();
			}
			/**
			 * 十秒后自动停止铃声
			 */
			try{
				new Thread(new Runnable(){
					public void run(){
						try {
							// The player of this call is captured, so a later ring call does not
							// change which player is stopped here.
							Thread.sleep(10000);
							player.stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
						player.release();
					}
				}).start();
			}catch(Exception e){
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 震动，时长为5秒(1:1)
	 * @param context
	 */
	public void vibrate(Context context){
		Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		// The first value is a delay and the rest alternate on and off, so this waits 1 s,
		// vibrates 1 s, pauses 1 s, vibrates 1 s, pauses 1 s; -1 plays the pattern once.
		long[] pattern = {1000, 1000, 1000, 1000, 1000}; 
		vibrator.vibrate(pattern,-1);
	}
	
	public static void clearNotification(Context context){
		notifyNetWorkCancel(context);
	}
	
	/**
	 * 显示在线/离线状态的常驻通知
	 * @param context
	 */
	public static void notificationNetwork(Context context){
		if(!SystemSetting.getInstance().isShowLogo){
			return;
		}
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		Context appContext = context.getApplicationContext();
		Spanned text;
		// Only 0 counts as online; any other value shows the grey offline text and icon.
		if(GlobalData.IS_ACCOUNT_ONLINE == 0){
			text = Html.fromHtml("<font color=\"#70bcf0\">"
					+ appContext.getResources().getString(R.string.notification_online) + "</font>");
			builder.setSmallIcon(R.drawable.notice_logo_sm_b);
			builder.setContentText(appContext.getResources().getString(R.string.notification_tickertext));
		}else{
			text = Html.fromHtml("<font color=\"#b3b3b3\">"
					+ appContext.getResources().getString(R.string.notification_offline) + "</font>");
			builder.setSmallIcon(R.drawable.notice_logo_sm_g);
			builder.setContentText(appContext.getResources().getString(R.string.notification_tickertext));
		}
		Intent intent = getNotifyIntent(context);
		String name;
		if(GlobalData.currentAccount != null && GlobalData.currentAccount.person != null){
			name = GlobalData.currentAccount.person.name;
		}else{
			name = "";
		}
		// 名字过长时截断
		if(name.length() > 8){
			// E.g. a 10-character name keeps its first 8 characters plus "...", giving a title of
			// BQ( those 8 characters and ... ); an empty name gives just BQ.
			name = name.substring(0, 8) + "...";
		}
		builder.setContentTitle(!"".equals(name) ? "BQ(" + name + ")" : "BQ");
		// Replaces the plain content text set in either branch above with the coloured span.
		builder.setContentText(text);
		builder.setContentIntent(PendingIntent.getActivity(appContext, 0, intent, 0));
		Notification notification = builder.getNotification();
		// Assignment replaces any flags the builder set, leaving only the ongoing flag, so the
		// user cannot swipe the notification away.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		// The tag and id must match those in notifyNetWorkCancel, or the cancel misses this
		// notification.
		mNotificationManager.notify("network", 10000, notification);
	}
	
	/**
	 * 点击通知时打开主界面的Intent
	 * @param context
	 */
	public static Intent getNotifyIntent(Context context){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		String clsName = "com.ixvitro.bossmailQNew.activity." + "BossmailQActivity";
		System.out.println("通知栏 clsName:" + clsName);
		ComponentName componentName = new ComponentName(context.getPackageName(), clsName);
		System.out.println("通知栏 ComponentName:" + componentName);
		intent.setComponent(componentName);
		// NEW_TASK lets the PendingIntent start the activity from outside an activity;
		// RESET_TASK_IF_NEEDED with MAIN and LAUNCHER brings back an existing task as a launcher
		// tap would.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return intent;
	}
	
	public static void notifyNetWorkCancel(Context context){
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel("network", 10000);
		mNotificationManager.cancel(10002);
	}

}
