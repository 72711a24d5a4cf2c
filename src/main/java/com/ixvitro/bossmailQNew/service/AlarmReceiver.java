/*
 * Keeps connections alive with a heartbeat alarm. sendAlarm schedules a broadcast of
 * HEART_BEAT_ACTION 53 s ahead. onReceive runs when that broadcast arrives and sends a heartbeat
 * on each connected queue. From API 19 it schedules the next alarm itself, because setExact fires
 * once; older versions rely on setRepeating instead. Every schedule and cancel uses the
 * PendingIntent from getAlarmPendingIntent, so a new schedule replaces the pending one and
 * stopAlarm cancels it.
 */
package com.ixvitro.bossmailQNew.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.qroute.ServiceMode;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 定时器，进行心跳广播
 *
 */
@SuppressLint("NewApi")
public class AlarmReceiver extends BroadcastReceiver {
	
	//Action名称：心跳广播
	public static String HEART_BEAT_ACTION = "com.ixvitro.bossmailQNew.receiver.heartbeat";
	
	//心跳间隔 常量:53s
	public static final int HEART_BEAT_TIME = 53000;
	
	//日志
	public static Logger logger = Logger.getLogger("");
	
	/**
	 * 接收定时器广播事件，响应心跳，发送下一个心跳定时器
	 */
	@Override
	public void onReceive(Context context, Intent intent) {	
		// QServer and AppServer get a heartbeat only while connected. MServer gets one only when
		// auto-register mode is off and it is connected.
		logger.info("receive heart beat receiver...");
		ZzyUtil.printMessage("已收到心跳广播...");
		
		//心跳服务器
		if (BQQueueManager.getInstance().getSendMessageList("QServer").isConnected()) {
			ZzyUtil.printMessage("beat it.........." +new Date());
			BQQueueManager.getInstance().getSendMessageList("QServer").sendHeartBeat();
		}
		
		//应用服务器
		if (BQQueueManager.getInstance().getSendMessageList("AppServer").isConnected()) {
			BQQueueManager.getInstance().getSendMessageList("AppServer").sendHeartBeat();
		}
		
		//简单版模式下，发送心跳，保持连接
		if (!ServiceMode.getInstance().IS_MODE_AUTO_REGISTER()) {
			if(BQQueueManager.getInstance().getSendMessageList("MServer").isConnected()){
				ZzyUtil.printMessage("send mserver heartbeat");
				BQQueueManager.getInstance().getSendMessageList("MServer").sendHeartBeat();
			}	
		}
		
		//API 19 及以上采用单次闹钟，收到后重新设定下一次
		if (android.os.Build.VERSION.SDK_INT >= 19){		
			sendAlarm(context);
		}	
	}
	
	/**
	 * 开始计时，到规定时间后，向自己发出广播，继续计时
	 * @param context
	 */
	public static void sendAlarm(Context context){	
		logger.info("sendAlarm...");
		
		// A null context falls back to GlobalData.globalContext, and if that is null too, nothing
		// is scheduled. beat always passes null, so it always depends on this fallback.
		if(context == null){
			context = GlobalData.globalContext;
			
			if(context == null)
				return;
		}
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pdIntent = getAlarmPendingIntent(context);
		
	     // 从开机到现在的毫秒数(手机睡眠(sleep)的时间也包括在内)
		long triggerTime = SystemClock.elapsedRealtime() + HEART_BEAT_TIME;
		
		ZzyUtil.printMessage("已发出广播...");
		
		// Example: at elapsedRealtime 1,000,000 ms the alarm fires at 1,053,000 ms, waking the
		// device if it is asleep.
		if(android.os.Build.VERSION.SDK_INT >= 19){		
			alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pdIntent);
		}else{
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, HEART_BEAT_TIME, pdIntent);			
		}	
	}
	
	/**
	 * Traffic from the server counts as a beat: the countdown to the next heartbeat starts again.
	 */
	public static void beat() {
		sendAlarm(null);
	}
	
	/**
	 * 停止计时
	 * @param context
	 */
	public static void stopAlarm(Context context){
		// Uses the same context fallback as sendAlarm and returns silently when no context is
		// available.
		if(context == null){
			context = GlobalData.globalContext;
			if(context == null)
				return;
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent sender = getAlarmPendingIntent(context);
		am.cancel(sender);
	}
	
	/**
	 * The intent has only an action, with request code 0 and no flags, so every call yields an
	 * equal PendingIntent. That equality is what lets a new schedule replace the pending alarm and
	 * lets cancel find it.
	 */
	public static PendingIntent getAlarmPendingIntent(Context context) {
		Intent intent = new Intent(HEART_BEAT_ACTION);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}	
			
}
