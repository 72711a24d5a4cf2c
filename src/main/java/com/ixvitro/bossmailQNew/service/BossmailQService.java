/*
 * Background service that sets up the app's long-running parts. onCreate stores the service as
 * GlobalData.appContext and shares one main-thread Handler with three managers. It also starts the
 * screen receiver and the 5-second CheckGlobleDataThread, and registers the heartbeat
 * AlarmReceiver; onDestroy undoes these steps. On request, onStart logs the first saved account in
 * on a background thread, using the same sequence CheckGlobleDataThread runs when no account is
 * current.
 */
package com.ixvitro.bossmailQNew.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.ixvitro.bossmailQNew.activity.clean.CleanRemind;
import com.ixvitro.bossmailQNew.activity.screenlock.ScreenActionReceiver;
import com.ixvitro.bossmailQNew.activity.update.UpdateManage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.manage.GetDeletedPersonManager;
import com.ixvitro.bossmailQNew.manage.LogoutManager;
import com.ixvitro.bossmailQNew.manage.MailParaManager;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.List;

import org.apache.log4j.Logger;
import com.ixvitro.comm.thread.core.BQQueueManager;

/**
 * 后台服务
 */
@SuppressLint("HandlerLeak")
public class BossmailQService extends Service {

	private static final Logger logger = Logger.getLogger(BossmailQService.class);
	//心跳定时器
	private AlarmReceiver alarmReceiver;
	//统一的处理器
	public Handler progressHandler;
	//全局数据检测线程
	private CheckGlobleDataThread checkGlobleDataThread;


	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can be started but not bound.
		return null;
	}

	/**
	 * onCreate runs on the main thread, so the Handler built here delivers ServiceHandlerCallBack
	 * work on the main thread.
	 */
	@Override
	public void onCreate() {
		logger.info("onCreate...");
		ZzyUtil.printMessage("service oncreate...");

		//保存全局Context
		GlobalData.appContext = this;
		
		//统一处理消息回调，主线程
		LogoutManager.handler = progressHandler = new Handler(new ServiceHandlerCallBack(this));
		
		//注册
		GetDeletedPersonManager.handler = progressHandler;
		// LogoutManager, GetDeletedPersonManager and MailParaManager share this handler until
		// onDestroy sets their fields back to null.
		MailParaManager.handler = progressHandler;
		
		//启动清理缓存提示计算
		new CleanRemind(this);
		
		//启动屏幕检测Receiver
		ScreenActionReceiver.getInstance(this).registerScreenActionReceiver();

		//启动定时检测全局数据
		checkGlobleDataThread = new CheckGlobleDataThread(this);
		checkGlobleDataThread.start();
		
		//使用心跳定时器
		alarmReceiver = new AlarmReceiver();
		// Registered at runtime for HEART_BEAT_ACTION so that alarms set by
		// AlarmReceiver.sendAlarm reach this instance; no alarm is scheduled here.
		registerReceiver(alarmReceiver, new IntentFilter(AlarmReceiver.HEART_BEAT_ACTION));
		
		super.onCreate();
	}

	/**
	 * intent can be null, hence the check. Only a service_load_data extra of true triggers
	 * autoLoadData, and appContext is set again on every start.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		logger.info("service onstart...");
		
		super.onStart(intent, startId);
		//继续赋值避免启动中断后导致获取不到Context
		GlobalData.appContext = this;
		//判断启动方式，是否自动加载数据
		if (intent != null && intent.getBooleanExtra("service_load_data", false)) {
			autoLoadData();//加载数据
		}
	}

	/**
	 * Uses the first saved account, if there is one, and only when auto start is enabled. Queue
	 * setup, cached-data loading and the QServer login run in that order on one new thread, off
	 * the main thread.
	 */
	private void autoLoadData(){
		List<Account> accounts = SystemSetting.getInstance().readAccountFromSp(this);
		Account autoLoginAccount = null;
		if (accounts.size() > 0) {
			autoLoginAccount = accounts.get(0);
		}
		//自动启动且存在已保存的账号
		if (SystemSetting.getInstance().isAutoStart(this) && autoLoginAccount != null) {
			//加载系统属性
			SystemSetting.getInstance().loadSystemProperty(this);

			//启动数据加载线程
			final Account account = autoLoginAccount;
			new Thread() {
				public void run() {
					account.initQueueConf();
					account.loadAccountCacheData(true);
					BQQueueManager.getInstance().getSendMessageList("QServer").login(null);
				}
			}.start();
		}
	}

	/*
	 * 检查更新
	 */
	public void checkUpdate(boolean isCheckTempVersion, boolean forbidNBUpdate) {
		// Delegates to UpdateManage with this service and progressHandler, so results arrive
		// through the same handler the managers use.
		UpdateManage.checkUpdate(isCheckTempVersion, this, progressHandler, forbidNBUpdate);
	}
	
	@Override
	public void onDestroy() {
		// Undoes the registrations from onCreate: heartbeat receiver, screen receiver, the three
		// manager handlers and the global data check thread.
		logger.info("onDestroy...");
		
		//停止心跳定时器
		unregisterReceiver(alarmReceiver);
		
		//取消注册
		ScreenActionReceiver.getInstance(this).unRegisterScreenActionReceiver();
		
		//取消注册
		LogoutManager.handler = null;
		GetDeletedPersonManager.handler = null;
		MailParaManager.handler = null;
		
		//停止全局数据检测
		checkGlobleDataThread.interrupt();
		
		super.onDestroy();
	}

}
