/*
 * Runs the screen for a VoIP call. It reads shared call state from the VoipQServerCommunication
 * and VoipAudioModel singletons, binds the SIP service when an accepted call is still connecting,
 * and redraws the avatar, name, status text, timer and controls. Updates from elsewhere arrive
 * through updateViewByType, which posts the type to a Handler so updateViewFromServiceByType
 * handles it on the main looper. Clicks pass take, reject, hang up, mute and speaker actions to
 * the singleton and then refresh the icons. Almost every entry point checks isCalling first and
 * closes the screen through releaseFinish when no call is active.
 */
package com.ixvitro.bossmailQNew.activity.voip;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQ.csipsimple.api.ISipService;
import com.ixvitro.bossmailQ.csipsimple.api.SipCallSession;
import com.ixvitro.bossmailQ.csipsimple.service.SipService;
import com.ixvitro.bossmailQ.csipsimple.utils.CallsUtils;
import com.ixvitro.bossmailQ.csipsimple.utils.keyguard.KeyguardWrapper;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.CoreActivity;
import com.ixvitro.bossmailQNew.activity.voip.callback.IUpdateView;
import com.ixvitro.bossmailQNew.activity.voip.callback.IVoipingServiceCallback;
import com.ixvitro.bossmailQNew.activity.voip.comm.VoipConstant;
import com.ixvitro.bossmailQNew.activity.voip.conn.MyVoipingServiceConnection;
import com.ixvitro.bossmailQNew.activity.voip.entity.VoipSession;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipAudioModel;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;
import com.ixvitro.bossmailQNew.activity.voip.utils.CallProximityManager;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipCallUtils;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipNotifications;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipPrefsUtils;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipViewUtils;
import com.ixvitro.bossmailQNew.activity.voip.widgets.ScreenLocker;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.BitmapUtil;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Implements the proximity director so the sensor manager can ask whether to run and report
 * changes, the service callback to hear binder connect and disconnect, and IUpdateView so the
 * communication singleton can push update types.
 */
public class CallVoipActivity extends CoreActivity implements
		View.OnClickListener,
		CallProximityManager.ProximityDirector,
		IVoipingServiceCallback,
		IUpdateView
{

	private Logger logger = Logger.getLogger("");

	private ImageView photo;
	
	private TextView  remoteName;

	private Chronometer elapsedTime;

	private TextView callStatusText;
	
	private RelativeLayout speakerRly;
	
	private RelativeLayout muteRly;

	private ImageView speakerIv;
	
	private ImageView muteIv;
	
	private LinearLayout callCardLy;

	private View callCtrlMenu;

	private View holdUpView;

	private View mediaCtrlView;
	
	private View inCallMenu;

	private View takeCallButton;
	
	private View connectUnstable;
	
	private Button backToBossmailq;
	
	private View dontTakeCallBtn;

	/**
	 * Created in addListener, where handleMessage passes msg.what to updateViewFromServiceByType,
	 * so update types sent from any thread are handled on the thread that created it.
	 */
	private Handler handler;
	
	/**
	 * Passed to the proximity manager and given this activity in findViewById.
	 */
	private ScreenLocker lockOverlay;
	/**
	 * Created and started in findViewById; releaseFinish, onDestroy and the disconnected branch of
	 * UpdateUIFromCallRunnable each stop it and call release(0).
	 */
	public CallProximityManager proximityManager;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent matters because every check below reads extras through
		// getIntent() rather than the parameter.
		this.setIntent(intent);

		logger.info("onNewIntent");
		// Launches from the notification only redraw, while other launches may also have to bind
		// the SIP service for a call that was just accepted.
		boolean fromNotification = getIntent().getBooleanExtra("intent_from_notification", false);
		boolean isCalling ;

		if(!fromNotification)
		{
			isCalling = VoipQServerCommunication.newInstance().isCalling;

			// With no active call on the singleton this screen is stale, so it closes before
			// voipInfo is touched.
			if(!isCalling){
				releaseFinish();
				return;
			}
			else {

				ISipService serviceVoiping = VoipAudioModel.getInstance().getServiceVoiping();

				VoipSession voipInfo = VoipQServerCommunication.newInstance().voipInfo;


				// Any state other than CONNECTING needs no media setup here, so only the header
				// and the view are refreshed.
				if (isCalling && voipInfo.getCallState() != VoipSession.InvState.CONNECTING) {

					logger.info("onNewIntent:not CONNECTING" + "()");

					initHeadData();

					updateView(voipInfo);

					return;
				}

				// A non-null service binder means an earlier bind already succeeded, so binding
				// again is skipped.
				if (serviceVoiping != null) {
					return;
				}
				else{

					logger.info("onNewIntent:您接受通话后等待对方接入进行Sip通话");

					// The session from the extras becomes the singleton's callInfo, and the call
					// timeout is cancelled because the call has been answered.
					SipCallSession callSession = getIntent().getParcelableExtra("call_info");
					int callSession_lsc = getIntent().getIntExtra("call_info_last_status", 0);
					VoipQServerCommunication.newInstance().callInfo = callSession;
					VoipQServerCommunication.newInstance().cancelCallTimeOut();
					logger.info("onNewIntent()_SipCallSession.getLastStatusCode(): " + callSession_lsc);
					logger.info("start bind sip service in call");
					// The static setter routes this connection's onVoipingServiceConnect and
					// onVoipingServiceDisconnect to this activity; the bind below uses the
					// application-wide context, not this activity.
					MyVoipingServiceConnection conn = new MyVoipingServiceConnection();
					MyVoipingServiceConnection.setiVoipingServiceCallback(this);
					//连接服务
					GlobalData.globalContext.bindService(new Intent(this,
							SipService.class), conn, Context.BIND_AUTO_CREATE);
					// Stored in the audio model so code other than this activity can reach the
					// connection.
					VoipAudioModel.getInstance().setConnectionVoiping(conn);
					// Setting CONFIRMED before redrawing means later launches see a non-CONNECTING
					// state and take the refresh-only branch instead of binding again.
					VoipQServerCommunication.newInstance().voipInfo.setCallState(VoipSession.InvState.CONFIRMED);
					updateView(VoipQServerCommunication.newInstance().voipInfo);
					VoipQServerCommunication.newInstance().voipCallRecordManager.updateChatRecordState(true, true, System.currentTimeMillis(), -1L, 4L);
				}
			}
		}
		else{

			// From the notification the call must still be active; then only the header and the
			// view are redrawn, with no rebinding.
			isCalling =VoipQServerCommunication.newInstance().isCalling;

			if(!isCalling){
				releaseFinish();
				return;
			}

			initHeadData();

			updateView(VoipQServerCommunication.newInstance().voipInfo);

		}


	}

	/**
	 * Follows the same decisions as onNewIntent, but also inflates the layout, wires listeners,
	 * starts proximity tracking and handles a call this user starts.
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		setContentView(R.layout.in_call_main);
		// look for all the view
		findViewById();

		// add some listener for some view
        addListener();

		VoipQServerCommunication voipQServerCommunication = VoipQServerCommunication.newInstance();


		// With no call yet, only an intent flagged is_from_user_to_call starts one through conn();
		// any other launch belongs to a session that has already ended.
		if(!voipQServerCommunication.isCalling)
		{
			if(getIntent().getBooleanExtra("is_from_user_to_call",false))
			{
				logger.info("new call()"+":conn()");
				//我主动建立的通话
				conn();
			}
			else{
				logger.error("this voip session is end,finish this activity from sip");
				//退出这个activity
				this.releaseFinish();
				return;
			}
		}
		else{

			boolean fromNotification = getIntent().getBooleanExtra("intent_from_notification", false);

			// Any launch during an active call clears the call notification.
			VoipNotifications.cancelNotification();

			if ( fromNotification ){
				//此时通知栏被点击，初始化头像、称谓
				initHeadData();
				//更新界面
				updateView(voipQServerCommunication.voipInfo);
				return;
			}


			if (voipQServerCommunication.voipInfo.getCallState() != VoipSession.InvState.CONNECTING)
			{
				logger.info("onCreat"+" CONNECTING()");
				//初始化头像、称谓
				initHeadData();
				//更新界面
				updateView(voipQServerCommunication.voipInfo);
				return;
			}


			if ( VoipAudioModel.getInstance().getServiceVoiping() != null)
			{
				return;
			}
			else{

				SipCallSession callSession = getIntent().getParcelableExtra("call_info");
				// callMutex guards call data shared with other threads, such as the callsInfo loop
				// in UpdateUIFromCallRunnable.
				synchronized (voipQServerCommunication.callMutex) {
					voipQServerCommunication.callInfo = callSession;
				}
				voipQServerCommunication.cancelCallTimeOut();
				logger.info("start sip service in call："+new Date().getSeconds());

				MyVoipingServiceConnection conn = new MyVoipingServiceConnection();

				MyVoipingServiceConnection.setiVoipingServiceCallback(this);
				//连接服务
				GlobalData.globalContext.bindService(new Intent(this,
						SipService.class), conn, Context.BIND_AUTO_CREATE);

				VoipAudioModel.getInstance().setConnectionVoiping(conn);

				voipQServerCommunication.voipInfo.setCallState(VoipSession.InvState.CONFIRMED);

				updateView(voipQServerCommunication.voipInfo);

				VoipQServerCommunication.newInstance().voipCallRecordManager.updateChatRecordState(true, true, System.currentTimeMillis(), -1L, 4L);
			}

		}
	}

	//与服务器建立通信
	private void conn() {
		// Starting the outgoing call is left entirely to the singleton, which receives this
		// activity's intent through setIntent.
		logger.info("conn()"+":connecting VoipServerConn....."+VoipQServerCommunication.newInstance().type);
		VoipQServerCommunication.newInstance().setIntent(getIntent());

	}


	/**
	 * Fills the avatar and name from the singleton's person, closes the screen if the call has
	 * ended, and leaves the views unchanged when person is null.
	 */
	private void initHeadData() {

		VoipQServerCommunication voipQServerCommunication = VoipQServerCommunication.newInstance();


		if (!voipQServerCommunication.isCalling){
			releaseFinish();
			return;
		}

		if(voipQServerCommunication.person != null)
		{
			logger.info("initHeadData()"+":....."+VoipQServerCommunication.newInstance().type);
			//界面头像，bossmail头像
			photo.setImageBitmap(BitmapUtil.getCircleHeadPicWithBg(voipQServerCommunication.person.personId));
			//界面称谓
			remoteName.setText(voipQServerCommunication.person.name);

		}
		else{

			logger.info("initHeadData()"+":person is null!");

		}

	}
	
	/**
	 * Handles one update type per handler message; a type that matches no case falls through the
	 * switch and does nothing.
	 */
	public void updateViewFromServiceByType(int type)
	{
		VoipQServerCommunication voipQServerCommunication =VoipQServerCommunication.newInstance();
		 //在线程和UI交互部分都应该给予缓存对象
		VoipSession voipInfo = voipQServerCommunication.voipInfo;

		// Checked before the switch, so on an ended call every type, including a banner change,
		// just closes the screen.
		if (!voipQServerCommunication.isCalling){
			releaseFinish();
			return;
		}


		switch (type)
		{

			case VoipConstant.ONGOING_NET_FAILED: // 连接不稳定
				VoipViewUtils.setVisibleWithFade(connectUnstable, true);
				break;
				
	        case VoipConstant.ONGOING_NET_SUCCESS: // 连接恢复
	        	VoipViewUtils.setVisibleWithFade(connectUnstable, false);
				
				break;
				
	        case VoipConstant.ACTION_SIP_CALL_CHANGED: // 通话状态变化
	        	// The view is redrawn first and the call-state runnable follows; runOnUiThread
	        	// runs it at once when already on the UI thread, otherwise it is queued.
	        	updateView(voipInfo);
	        	
	        	runOnUiThread(new UpdateUIFromCallRunnable());
				break;

			case VoipConstant.ACTION_SIP_MEDIA_CHANGED: // 媒体状态变化
				// A media change only needs the proximity sensor mode re-evaluated.
				runOnUiThread(new UpdateUIFromMediaRunnable());
				break;

			case VoipConstant.TO_BACK: // 关闭界面
				logger.error("voip:6");
				releaseFinish();
				break;
				
			case VoipConstant.UPDATE_VIEW: // 更新界面
				updateView(voipInfo);
				break;

			case VoipConstant.UPDATE_HEAD_VIEW: // 更新头像、称谓

				initHeadData();

				break;
		}
		
	}

	/**
	 * Besides binding views, sets up proximity handling: the manager gets this activity as
	 * director plus the lock overlay, and tracking starts only after the views exist.
	 */
	private void findViewById()
	{


		photo = (ImageView) findViewById(R.id.to_call_icon);
		
		remoteName =  (TextView) findViewById(R.id.to_call_name_tv);

		elapsedTime = (Chronometer) findViewById(R.id.elapsedTime);

		callStatusText =  (TextView) findViewById(R.id.to_call_state_tv);
		
		speakerRly =  (RelativeLayout) findViewById(R.id.speakerRly);

		muteRly =  (RelativeLayout) findViewById(R.id.muteRly);
		
		muteIv =  (ImageView) findViewById(R.id.mute_icon);
		
		speakerIv =  (ImageView) findViewById(R.id.speaker_icon);

		callCardLy = (LinearLayout) findViewById(R.id.call_ly);

		callCtrlMenu = findViewById(R.id.out_call_ctrl_ll);

		holdUpView = findViewById(R.id.out_call_close_ctrl_ll);

		mediaCtrlView = findViewById(R.id.out_call_media_ctrl_ll);

		inCallMenu = findViewById(R.id.alter_unlk_ly);
		
		connectUnstable = findViewById(R.id.connectUnstable);
	
		backToBossmailq = (Button) findViewById(R.id.back_to_bossmailq);
		
        dontTakeCallBtn = findViewById(R.id.dontTakeCallButton);

        takeCallButton = findViewById(R.id.takeCallButton);

		lockOverlay = (ScreenLocker) findViewById(R.id.lockerOverlay);

		proximityManager = new CallProximityManager(this, this, lockOverlay);

		// Used in onStart and onStop to unlock and relock the keyguard around this screen's
		// visibility.
		keyguardManager = KeyguardWrapper.getKeyguardManager(this);

        // Lets the activity receive key events, such as the volume keys handled in onKeyDown, even
        // without a focused view.
        takeKeyEvents(true);

		lockOverlay.setActivity(this);

		proximityManager.startTracking();
	}

    /**
     * Mute starts disabled with a gray icon and speaker starts enabled; updateView enables mute
     * later, once the session is no longer before confirmed.
     */
    private void addListener() {
        holdUpView.setOnClickListener(this);
        takeCallButton.setOnClickListener(this);
        dontTakeCallBtn.setOnClickListener(this);
        speakerRly.setOnClickListener(this);
        muteRly.setOnClickListener(this);
        backToBossmailq.setOnClickListener(this);
        speakerRly.setEnabled(true);
		muteRly.setEnabled(false);
		muteIv.setEnabled(false);
		speakerIv.setEnabled(true);
		muteIv.setBackgroundResource(R.drawable.ic_mute_gray);
		
		// Created here on the thread that runs onCreate, so messages from updateViewByType are
		// handled there.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				 updateViewFromServiceByType(msg.what);
			}
		};

		// Registering lets the singleton push update types through updateViewByType; onDestroy
		// sets it back to null.
		VoipQServerCommunication.newInstance().setiUpdateView(this);
    }

	/**
	 * Picks the highest-priority call among the service's calls, then releases or acquires the
	 * wake lock and proximity tracking to match its state.
	 */
	private class UpdateUIFromCallRunnable implements Runnable
	{

		@Override
		public void run()
		{
			if(!VoipQServerCommunication.newInstance().isCalling) {

				logger.error("voip:9");

				releaseFinish();
				return;
			}

			SipCallSession mainCallInfo = null;
			synchronized (VoipQServerCommunication.newInstance().callMutex) {
				if (VoipQServerCommunication.newInstance().callsInfo != null) {
					for (SipCallSession callInfo : VoipQServerCommunication.newInstance().callsInfo) {
						logger.info("UpdateUIFromCallRunnable():We have a call "
								+ callInfo.getCallState() + " / " + callInfo.getLastStatusComment()+"/"+callInfo.getMediaSecureInfo());


						if(!callInfo.isAfterEnded())
						{
							callInfo.isLocalHeld();
						}

						// getPrioritaryCall compares each call with the current pick, so after the
						// loop mainCallInfo holds the winner; with a null or empty callsInfo it
						// stays null and only the proximity mode is refreshed.
						mainCallInfo = VoipCallUtils.getPrioritaryCall(callInfo, mainCallInfo);
					}
				}

			}

			if (mainCallInfo != null) {
				logger.info("Active call is " + mainCallInfo.getCallId());
				logger.info("Update ui from call " + mainCallInfo.getCallId()+" state:"+CallsUtils.getStringCallState(mainCallInfo, CallVoipActivity.this));
				switch (mainCallInfo.getCallState()) {
					// 通话已断开或为空
					case SipCallSession.InvState.DISCONNECTED:
					case SipCallSession.InvState.NULL:
					{
						logger.info("Active call session is disconnected or null wait for quit...");

						//确保最后挂断的时候，锁屏回复正常。
						PowerManager.WakeLock tmpWakelock = VoipQServerCommunication.newInstance().wakeLock;
						// Released only while held, because releasing a reference-counted wake
						// lock that is not held throws a RuntimeException.
						if (tmpWakelock != null && tmpWakelock.isHeld()) {
							tmpWakelock.release();
						}
						if (proximityManager != null) {
							proximityManager.stopTracking();
							proximityManager.release(0);
						}

						// Returning here skips the proximity mode update at the end, since
						// tracking was just stopped.
						return;
					}

					// 通话建立过程中
					case SipCallSession.InvState.INCOMING:
					case SipCallSession.InvState.CALLING:
					case SipCallSession.InvState.EARLY:
					case SipCallSession.InvState.CONNECTING:
					{

						logger.info("Acquire wake up lock");

						// Ensure wake is ok
						PowerManager.WakeLock wakeLock = VoipQServerCommunication.newInstance().wakeLock;
						// Acquired only if not already held, so repeated state changes while
						// ringing or connecting never stack acquisitions.
						if (wakeLock != null && !wakeLock.isHeld()) {
							wakeLock.acquire();
						}

						logger.info("we leave the update ui function");
						break;
					}
					default: {

						logger.info("we leave the update ui function");

						break;
					}

				}

			}
			// Reached for every state except disconnected and null, including when no call was
			// found.
			if (proximityManager != null) {
				proximityManager.updateProximitySensorMode();
			}
		}

		
	}

	/**
	 * Used after media-state changes and after the service connects.
	 */
	private class UpdateUIFromMediaRunnable implements Runnable
	{
		@Override
		public void run()
		{
			if(proximityManager != null)
			{
				proximityManager.updateProximitySensorMode();
			}
		}
	}


    @Override
    public void finish() {
        super.finish();
    }

	//界面主体更新区域
	public synchronized void updateView(VoipSession voipInfo)
	{
		//更新头像
		VoipViewUtils.updateRemoteName(GlobalData.globalContext, VoipQServerCommunication.newInstance().person, photo, remoteName);
		//更新文本提示
		VoipViewUtils.updateCallStateBar(voipInfo, callStatusText);
		//计时器
		VoipViewUtils.updateElapsedTimer(elapsedTime, voipInfo);
		//更新按钮ui
		VoipViewUtils.updateCallMenu(voipInfo, callCardLy, callCtrlMenu, holdUpView, mediaCtrlView, inCallMenu, backToBossmailq);
		//在寒暄过程中，禁止掉此事件。
		if(!voipInfo.isBeforeConfirmed())
		{
			// Enabled only once the session is past the pre-confirmed stage, which undoes the
			// disabled state set in addListener.
			speakerRly.setEnabled(true);
			muteRly.setEnabled(true);
			muteIv.setEnabled(true);
			speakerIv.setEnabled(true);
		}
		
		// Run on every redraw, so mute and speaker icons always follow the audio model after a
		// state change.
		updateMuteSpeakerIcon(voipInfo);

	}

	//静音和麦克风耦合
	private void updateMuteSpeakerIcon(VoipSession voipInfo)
	{
		
		// The layouts' tags copy the audio model's mute and speaker flags as true_tag or false_tag
		// strings, and the icons below are chosen by comparing those tags.
		if(VoipAudioModel.getInstance().isMuteOpen())
		{
			muteRly.setTag(getResources().getString(R.string.true_tag));
		}
		else{
			muteRly.setTag(getResources().getString(R.string.false_tag));
		}
		
        if ( VoipAudioModel.getInstance().isSpeakerOpen()) {
        	speakerRly.setTag(getResources().getString(R.string.true_tag));
		} else {
			speakerRly.setTag(getResources().getString(R.string.false_tag));
		}
        
		// Update UI
		if (!voipInfo.isBeforeConfirmed())
		{
			if (muteRly.getTag().equals(getResources().getString(R.string.true_tag)))
			{
				muteIv.setBackgroundResource(R.drawable.ic_mute_open);
			} else 
			{
				muteIv.setBackgroundResource(R.drawable.ic_mute_close);	
			}
		}
		

		VoipQServerCommunication voipQServerCommunication = VoipQServerCommunication.newInstance();

		// Checked before the speaker branch below, so an ended call never schedules the delayed
		// trigger.
		if (!voipQServerCommunication.isCalling){
			logger.error("updateMuteSpeakerIcon:finish");
			releaseFinish();
			return;
		}

		if (speakerRly.getTag().equals(getResources().getString(R.string.true_tag)))
		{
			// With speaker on in a confirmed call that has a callInfo, the media manager closes
			// the speaker, and one second later onTrigger(9, callInfo) runs on the handler;
			// without a callInfo only the icon changes.
			if (!voipInfo.isBeforeConfirmed() && voipQServerCommunication.callInfo != null)
			{
				voipQServerCommunication.mediaManager.closeSpeaker();//为关闭扬声器
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						VoipQServerCommunication.newInstance().onTrigger(9, VoipQServerCommunication.newInstance().callInfo);
					}
				},1000);
			}
			speakerIv.setBackgroundResource(R.drawable.ic_speaker_open);
		} else
		{
			speakerIv.setBackgroundResource(R.drawable.ic_speaker_close);
		}

		// An ended call disables every control, overriding the enabling done in updateView.
		if (voipInfo.isAfterEnded())
		{
			
			speakerRly.setEnabled(false);
			muteRly.setEnabled(false);
			muteIv.setEnabled(false);
			speakerIv.setEnabled(false);
		}

	}

	@Override
	protected void onStart() {
		logger.info("Start in call");

		super.onStart();

		// The keyguard is unlocked while this screen is visible and locked again in onStop.
		if (keyguardManager != null) {
			keyguardManager.unlock();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    protected void onStop() {
	  super.onStop();

		if (keyguardManager != null) {
            keyguardManager.lock();
        }

	  // While the call has not ended, leaving this screen hands off to
	  // VoipCallUtils.backToBossmailQ.
	  if( VoipQServerCommunication.newInstance().voipInfo.isAfterEnded() )
	  {
		  return;
	  }
	  VoipCallUtils.backToBossmailQ(this);
    }

    @Override
	protected void onResume() {
		super.onResume();

		logger.info("onResume");
		// A weak reference lets the audio model reach the current screen without keeping it alive;
		// releaseFinish and onDestroy set it to null.
		VoipAudioModel.getInstance().activity = new WeakReference<android.app.Activity>(this);
	}


	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		// Unregistered first so the singleton stops pushing updates to a destroyed screen.
		VoipQServerCommunication.newInstance().setiUpdateView(null);

		VoipAudioModel.getInstance().activity = null;

		// The singleton is reset only when the session has ended and no call is active, so closing
		// the screen mid-call keeps the call state for the next launch.
		if(VoipQServerCommunication.newInstance().voipInfo.isAfterEnded() && !VoipQServerCommunication.newInstance().isCalling){
			VoipQServerCommunication.newInstance().setInstanceNull();
		}


		if (proximityManager != null) {
			proximityManager.stopTracking();

			proximityManager.release(0);
		}
		logger.info("---DESTROY CALLVOIPACTIVITY HOME END---");
	}

	/**
	 * Shared exit path: it stops proximity tracking, drops the audio model's activity reference
	 * and finishes the activity, without hanging up the call.
	 */
	public void releaseFinish( ){
		logger.error("releaseFinish()");

        if ( proximityManager != null ){
			proximityManager.stopTracking();

			proximityManager.release(0);
		}

		VoipAudioModel.getInstance().activity = null;
        finish();
    }

	@Override
	public void onClick(View v) {

		VoipQServerCommunication voipQServerCommunication = VoipQServerCommunication.newInstance();

		if( !voipQServerCommunication.isCalling ){
			logger.error("voip:7");
			releaseFinish();
			return;
		}

		// Any tap restarts the proximity manager's timer.
		if ( proximityManager != null ){
			proximityManager.restartTimer();
		}

		switch (v.getId())
		{
			case R.id.back_to_bossmailq:
				//向母界面返回，关闭界面但是通话在继续
				releaseFinish();
				break;
			case R.id.out_call_close_ctrl_ll:
			{
				logger.info("onclick():R.id.out_call_close_ctrl_ll");
				// Hang-up from the close control is passed to the singleton with -1.
				voipQServerCommunication.holdUpCall(-1);
			}
				break;
			case R.id.takeCallButton:
				//接听
				logger.info("onclick():R.id.takeCallButton");
				voipQServerCommunication.takeCall();
				
				break;
				
			case R.id.dontTakeCallButton:
				//拒绝
				logger.info("onclick():R.id.dontTakeCallButton");
				voipQServerCommunication.rejectCall();
				
				break;
				
			case R.id.muteRly:
				//原来的view为包裹的layout
				voipQServerCommunication.switchMute(v);
				
				// The tapped view goes to the singleton first, then the icons are redrawn from the
				// audio model's updated state.
				updateMuteSpeakerIcon(voipQServerCommunication.voipInfo);
				
				break;
				
			case R.id.speakerRly:
				
				voipQServerCommunication.managerSpeaker(v);
				
				updateMuteSpeakerIcon(voipQServerCommunication.voipInfo);
				
				break;

			default:
				break;
		}
	}

	/**
	 * Obtained in findViewById; may be null, so onStart and onStop check it.
	 */
	private KeyguardWrapper keyguardManager;

	/**
	 * While a call is active, the volume keys change call volume and the search key is consumed;
	 * every other key goes to the default handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(!VoipQServerCommunication.newInstance().isCalling){
			return super.onKeyDown(keyCode, event);
		}

		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:

				logger.info("onKeyDown: Volume button pressed");

				// Before confirmation the volume keys are consumed with no effect unless type
				// trims to in_coming_type; for example, a null type or an outgoing type returns
				// true here, while " in_coming_type " passes.
				if(VoipQServerCommunication.newInstance().voipInfo.isBeforeConfirmed()){
					if(
							VoipQServerCommunication.newInstance().type == null
									|| !VoipQServerCommunication.newInstance().type.trim().equals("in_coming_type")){

						return true;
					}
				}

				// ADJUST_LOWER for the down key, ADJUST_RAISE for the up key.
				int direction = 0;
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					direction = AudioManager.ADJUST_LOWER;
				} else {
					direction = AudioManager.ADJUST_RAISE;
				}

				VoipQServerCommunication.newInstance().adjustVolume(direction);

				return true;
			case KeyEvent.KEYCODE_SEARCH:
				return true;
		}
		// Pass all other keys to the default handler
		return super.onKeyDown(keyCode, event);
	}


	//CallProximityManager.ProximityDirector接口的具体实现
	@Override
	public void onProximityTrackingChanged(boolean acquired) {
		//接受sdk回调返回的近距离事件

		if(!VoipQServerCommunication.newInstance().isCalling){
			// Acts only with an active call, a bound service and auto speaker detection on.
			return;
		}

		ISipService service;

		if ((service = VoipAudioModel.getInstance().getServiceVoiping()) == null) {
			return;
		}

        if (VoipQServerCommunication.newInstance().useAutoDetectSpeaker && service != null) {

            // When acquired, the speaker is turned off if the last media state is unknown or on
            // speaker; when released, it is turned back on if that state is unknown or on
            // earpiece, so a null state flips it both ways; RemoteException is logged and ignored.
            if (acquired) {
                // Set to earpiece
                if (	VoipQServerCommunication.newInstance().lastMediaState == null ||
                        VoipQServerCommunication.newInstance().lastMediaState.isSpeakerphoneOn)
                {
                    try {
                        service.setSpeakerphoneOn(false);
                    } catch (RemoteException e) {
                        logger.info("Can't run speaker change");
                    }
                }
            } else {
                // Leave previous mode
                if (VoipQServerCommunication.newInstance().lastMediaState == null || !VoipQServerCommunication.newInstance().lastMediaState.isSpeakerphoneOn) {
                    try {
                        service.setSpeakerphoneOn(true);
                    } catch (RemoteException e) {
                        logger.info("Can't run speaker change");
                    }
                }
            }
        }
	}

	/**
	 * Proximity is wanted for as long as a call is active, in any call state.
	 */
	@Override
	public boolean shouldActivateProximity() {

        if(!VoipQServerCommunication.newInstance().isCalling){

            return false;

        }

		return true;
	}


	@Override
	public void onVoipingServiceDisconnect() {

		logger.debug("onVoipingServiceDisconnect()"+":VoipingService has disconnected");
		// Clearing the stored binder lets onCreate and onNewIntent bind again on a later
		// connecting launch, since both skip binding while it is non-null.
		VoipAudioModel.getInstance().setServiceVoiping(null);//服务销毁
		//修改为未连接状态
		VoipAudioModel.getInstance().setIsRegisterServiceVoing(false);
    }

	/**
	 * Stores the binder and applies media preferences, then fetches the calls so callsInfo is set
	 * before the call-state runnable reads it; the UI runnables run only when at least one call
	 * exists.
	 */
	@Override
	public void onVoipingServiceConnect(ComponentName name, IBinder service) {

		logger.debug("onVoipingServiceConnect()"+":VoipingService start service");
		VoipAudioModel.getInstance().setIsRegisterServiceVoing(true);
		VoipAudioModel.getInstance().setServiceVoiping(ISipService.Stub.asInterface(service));
		VoipPrefsUtils.setMediaPrefs(GlobalData.globalContext,VoipAudioModel.getInstance().getServiceVoiping());

		try {
			//第一时间把当前电话信息拉去下来。方便获取callInfo
			VoipQServerCommunication.newInstance().callsInfo = VoipAudioModel.getInstance().getServiceVoiping().getCalls();
			if (VoipQServerCommunication.newInstance().callsInfo != null && VoipQServerCommunication.newInstance().callsInfo.length != 0)
			{
				runOnUiThread(new UpdateUIFromCallRunnable());
				runOnUiThread(new UpdateUIFromMediaRunnable());
			}

		} catch (RemoteException e) {
			logger.error("Can't get back the call", e);
		}
	}
	
	/**
	 * Entry point for pushes from the singleton, possibly off the main thread: the type is sent as
	 * an empty message and handled on the handler's looper.
	 */
	@Override
	public void updateViewByType(int updateViewType)
	{

		// Called before addListener has run, a plain handler on the main looper is created
		// instead.
		if(handler == null)
		{
			handler = new Handler(getMainLooper());
		}

		handler.sendEmptyMessage(updateViewType);
	}
}
