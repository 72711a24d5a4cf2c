package com.ixvitro.bossmailQNew.activity.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;

/**
 * 屏幕关闭监听
 * When the screen goes off with an account logged in, the program is marked as stopped, so the
 * next screen to start (CoreActivity.onStart) shows the gesture lock if one is set.
 */
public class ScreenActionReceiver extends BroadcastReceiver {

	private static ScreenActionReceiver instance;

	private Context context;
	private boolean isRegisterReceiver = false;

	private ScreenActionReceiver(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized ScreenActionReceiver getInstance(Context context) {
		if (instance == null) {
			instance = new ScreenActionReceiver(context);
		}
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			if (GlobalData.currentAccount != null) {
				SystemSetting.getInstance().saveIsProgramStop(context, true);
			}
		}
	}

	/**
	 * Registers once; a second call does nothing.
	 */
	public void registerScreenActionReceiver() {
		if (!isRegisterReceiver) {
			isRegisterReceiver = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			context.registerReceiver(this, filter);
		}
	}

	/**
	 * Unregisters if registered, since unregistering twice throws.
	 */
	public void unRegisterScreenActionReceiver() {
		if (isRegisterReceiver) {
			isRegisterReceiver = false;
			context.unregisterReceiver(this);
		}
	}
}
