/*
 * Base activity for the app's screens, which keeps login, screen lock and foreground tracking in
 * shared GlobalData and SystemSetting flags. Subclasses put their setup in doOnCreate, which runs
 * only when the login check lets the screen open. startActivity and startActivityForResult raise
 * two jump flags, and onResume lowers one of them. onStop reads both flags to tell moving between
 * the app's own screens from leaving the app. When the app leaves, a stopped flag is saved, and
 * the next onStart may open ScreenLockActivity. Font scale is fixed at 1 on each resume, and the
 * volume keys change media volume.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.NotificationHelper;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import org.apache.log4j.Logger;

public abstract class CoreActivity extends FragmentActivity {
	private static Logger logger = Logger.getLogger("");
	/**
	 * Set in onCreate before doOnCreate runs, so subclasses can use it during their own setup.
	 */
	protected SkinManager skinManager;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		skinManager  = SkinManager.getInstance();
		if (GlobalData.currentAccount == null) {
			if (SystemSetting.getInstance().getLoginState() != 0) {
				startActivity(new Intent(this, BossmailQActivity.class));
				finish();
				return;
			} else {
				doOnCreate(savedInstanceState);
				return;
			}
		} else {
			doOnCreate(savedInstanceState);
			return;
		}
	}
	

	protected abstract void doOnCreate(Bundle savedInstanceState);
	
	/**
	 * Lets a subclass run the framework's onResume without the callback reset and font-scale pass
	 * in onResume below, while still lowering the jump flag and clearing notifications.
	 */
	protected void superOnResume(){
		super.onResume();
		GlobalData.isJumping = false;
		// 清除通知
        NotificationHelper.clearNotification(this);
	}
	
	/**
	 * Calls the framework's onStart directly, skipping the screen-lock check and the flag resets
	 * in onStart below.
	 */
	protected void superOnStart(){
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Opens the lock screen only when all of these hold: the app was marked stopped, a gesture
		// code is on and non-empty, neither lock screen nor safe login is already showing, an
		// account is logged in, and the screen is not returning from onActivityResult.
		if (SystemSetting.getInstance().isProgramStop && SystemSetting.getInstance().isGestureCodeOpen
				&& !SystemSetting.getInstance().gestureCode.equals("")
				&& !GlobalData.isScreenLockActive&&!GlobalData.isSafeLoginActive
				&& GlobalData.currentAccount != null && !GlobalData.isFromOtherIntent) {
			ZzyUtil.printMessage("--------core start---------");
			logger.warn("go to ScreenLockActivity");
			Intent gestureCodeIntent = new Intent(this, ScreenLockActivity.class);
			startActivity(gestureCodeIntent);
		}
		// Cleared after the check whatever its outcome, so the lock is shown at most once per trip
		// to the background.
		SystemSetting.getInstance().saveIsProgramStop(this, false);
		GlobalData.isFromOtherIntent = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Lowering this flag tells a previous screen's onStop, which runs after this resume, that
		// the move stayed inside the app.
		GlobalData.isJumping = false;
		//将当前页面的消息回调置为空
        PersonCache.setiMessageCallBack(null);
        // 清除通知
        NotificationHelper.clearNotification(this);
        // Posted so it runs after onResume returns. It forces fontScale to 1 whatever the system
        // font size is, so layouts keep their designed text size.
        new Handler().post(new Runnable(){  
            public void run() {  
            	// 固定字体缩放比例
            	Resources resources = getResources();  
        		Configuration configuration = resources.getConfiguration();  
        		configuration.fontScale = 1; 
        		resources.updateConfiguration(configuration,resources.getDisplayMetrics());  
            }  
       });  
	}

	/**
	 * 获取屏幕可视部分的高度,已缓存时直接返回缓存值
	 * @return
	 */
	protected int getVisiableHeight(){
		// A cached value of 0 counts as not measured, so a frame whose bottom is 0 gets measured
		// again on every call.
		int height = GlobalData.getScreenVisiableHeight();
		if(height!=0){
			return height;
		}
		Rect frame = new Rect();
		// The bottom edge of the visible window frame is used as the height, and it is stored
		// through SystemSetting for later calls.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		SystemSetting.getInstance().setGlobalScreenVisiableHeight(frame.bottom);
		return frame.bottom;
	}
	
    @Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Both flags are raised when another screen is launched. onStop uses them to skip
		// background handling for this move.
		GlobalData.isJumpInActivity = true;
		GlobalData.isJumping = true;
		
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		GlobalData.isJumpInActivity = true;
		GlobalData.isJumping = true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Calls the framework's onStop directly, skipping the background check below.
	 */
	protected void superOnStop(){
		super.onStop();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// After an in-app launch the flag is used once and then cleared. If the new screen has
		// already resumed and lowered isJumping, the app is still in front, so nothing more is
		// done. If isJumping is still true, the foreground check below decides.
		if(GlobalData.isJumpInActivity){
			GlobalData.isJumpInActivity = false;
			if(!GlobalData.isJumping){
				return;
			}
		}
		// Runs only when the app is no longer the top task. It posts the network notification,
		// marks the program stopped (only with a logged-in account) so the next onStart can ask
		// for the gesture code, frees cached bitmaps and resets the back-press flag.
		if(!ZzyUtil.isClientRunTop(this)){
			NotificationHelper.notificationNetwork(this);
			if (GlobalData.currentAccount != null) {
				SystemSetting.getInstance().saveIsProgramStop(this, true);
			}
			BitmapUtil.clearMap();
			GlobalData.isBackPressed = false;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Errors thrown while the framework saves state are logged with the subclass name instead
		// of ending the app.
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			Log.e("CoreActivity", "onSaveInstanceState..."+getClass().getName());
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			Log.e("CoreActivity", "onRestoreInstanceState..."+getClass().getName());
			e.printStackTrace();
		}

	}
	
	/**
	 * 音量键调节多媒体音量，而不是铃声音量
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The two volume keys are consumed by returning true and change STREAM_MUSIC, showing the
		// volume UI and playing a sound. Any other key goes to the default handling.
		AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Marks a return from a result, so the next onStart skips the gesture lock. onStart then
		// resets the flag.
		GlobalData.isFromOtherIntent = true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
