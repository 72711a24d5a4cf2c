/*
 * Launch screen that decides where the app goes next. If an account is already current, it
 * forwards straight to LoginActivity with start_goto_main set. Otherwise it starts services, loads
 * settings and checks the stored version: a missing version, or one not starting with "1.5", opens
 * GuideActivity. In the remaining cases, skip-login with a saved account loads that account, and
 * without it the login page opens after the splash delay. The shared handler holds the delayed
 * jumps and is cleared in onDestroy.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.jump.ExtJumpAction;
import com.ixvitro.bossmailQNew.advertise.AdvertiseInfo;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.service.AlarmReceiver;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;

import java.util.List;

/**
 * 类说明：BOSSMAILQ系统的启动页面，定时消亡，并且检查信息决定是跳转到
 * 启动引导页或者登陆页面
 * 
 */
public class BossmailQActivity extends Activity {

	/**
	 * Minimum splash time in milliseconds before leaving for LoginActivity.
	 */
	private final static int ADVERTISEMENT_DELAY=2000;
	
	private ViewGroup mainView;
	
	private Handler handler=new Handler();
	
	//广告资源
	private AdvertiseInfo advertisement;
	
	/**
	 * Set by initGuide; true means the guide is being shown and onStop keeps this activity alive.
	 */
	private boolean isFirst=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bossmailq_act);
		mainView=(ViewGroup)findViewById(R.id.bossmailqLayout);
		mainView.setBackgroundResource(R.drawable.loading);
		
		// finish followed by return skips all the setup below when a session already exists.
		if(GlobalData.currentAccount!=null) {
			Intent intent=new Intent(this, LoginActivity.class);
			intent.putExtra("start_goto_main", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return ;
		}
		//从系统服务中初始化该需要始终保持在服务中的东西
		ExtJumpAction.initService(this);
		//初始化一些重要的操作
		initGuide();
		if(isFirst) {
			startActivity(new Intent(this, GuideActivity.class));
		}else {
			gotoLoginPage();
		}
	}
	
	/**
	 * 初始化配置参数
	 */
	private void initGuide() {
		ExtJumpAction.loadSystemSetting(this);
		SharedPreferences sp=getSharedPreferences(GlobalConstant.SP_SETTING, 0);
		//版本检查
		if(!sp.contains(GlobalConstant.SP_VERSION)) {
			isFirst=true;
		}else if(!sp.getString(GlobalConstant.SP_VERSION, "").trim().startsWith("1.5")){
			isFirst=true;
		}else {
			isFirst=false;
		}
		// The current version is written after the check, so the next launch compares against it;
		// a blank version is not written.
		if(!GlobalData.ver.trim().equals("")) {
			sp.edit().putString(GlobalConstant.SP_VERSION, GlobalData.ver).commit();
		}
		//关闭闹钟任务
		AlarmReceiver.stopAlarm(this.getApplicationContext());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// On the normal path the splash closes once another screen covers it; on the guide path it
		// stays alive.
		if(!isFirst) {
			finish();
		}
	}
	
	/**
	 * 跳转到登陆页面
	 */
	private void gotoLoginPage() {
		SystemSetting systemSetting=SystemSetting.getInstance();
		List<Account> accounts=systemSetting.readAccountFromSp(this);
		// Only the first saved account is used; with no saved accounts the login page opens even
		// when skip-login is set.
		if(systemSetting.isSkipLogin && accounts.size()>0) {
			gotoMainActivity(accounts.get(0));
		}else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(getApplicationContext(), LoginActivity.class).addFlags(+Intent.FLAG_ACTIVITY_CLEAR_TOP));
					BossmailQActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}, ADVERTISEMENT_DELAY);
		}
	}

	private void gotoMainActivity(final Account account) {
		// Account setup and cache loading run on a background thread so the splash stays
		// responsive.
		new Thread() {
			@Override
			public void run() {
				long sysTime=System.currentTimeMillis();
				account.initQueueConf();
				account.loadAccountCacheData(true);
				long costTime=System.currentTimeMillis()-sysTime;
				// Keeps the total wait at least ADVERTISEMENT_DELAY. If loading takes 500 ms, the
				// jump is delayed by the remaining 1500 ms; if it takes 2500 ms, the jump is
				// posted at once.
				if(costTime>ADVERTISEMENT_DELAY) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent=new Intent(BossmailQActivity.this, LoginActivity.class);
							intent.putExtra("start_goto_main", true);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});
				}else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent=new Intent(BossmailQActivity.this, LoginActivity.class);
							intent.putExtra("start_goto_main", true);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							BossmailQActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}, (ADVERTISEMENT_DELAY-costTime));
				}
				// After the jump is scheduled, this background thread requests a login on the
				// "QServer" send queue.
				BQQueueManager.getInstance().getSendMessageList("QServer").login(null);
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing all callbacks drops any pending delayed jump so it cannot fire after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		ZzyUtil.printMessage("BossmailQActivity is destroy!!");
	}
	
	/**
	 * Back is ignored on the splash screen.
	 */
	@Override
	public void onBackPressed() {
	};
	
}
