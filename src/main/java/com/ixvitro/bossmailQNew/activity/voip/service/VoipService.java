/*
 * Runs one VoIP call per binding: onBind reads the call parameters from the intent, binds the SIP
 * service, creates the managers and listeners, and then starts either the incoming path (ring,
 * vibrate, wake lock, 60 s timeout, receive beat) or the outgoing path (ringback, socket call, 60
 * s timeout). Peer acks arrive through receive(), are flattened to a string and handled on the
 * main thread by managerSingleMediaAck, which moves voipInfo's call state and triggers SIP
 * registration, call placement or call records. The SIP registration result comes in through
 * register() and is shared with takeCall and the ack-1 branch through isRegister and the
 * "can_register_now" preference, so whichever happens second places or answers the call. Teardown
 * goes through releaseResource, either directly or 3 s later on the static quitTimer; onDestroy
 * itself releases nothing.
 */
package com.ixvitro.bossmailQNew.activity.voip.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.ixvitro.bossmailQ.csipsimple.api.ISipService;
import com.ixvitro.bossmailQ.csipsimple.api.MediaState;
import com.ixvitro.bossmailQ.csipsimple.api.SipCallSession;
import com.ixvitro.bossmailQ.csipsimple.api.SipConfigManager;
import com.ixvitro.bossmailQ.csipsimple.api.SipProfile;
import com.ixvitro.bossmailQ.csipsimple.inf.ICall;
import com.ixvitro.bossmailQ.csipsimple.inf.IOnCallActionTrigger;
import com.ixvitro.bossmailQ.csipsimple.inf.IRegisterCallback;
import com.ixvitro.bossmailQ.csipsimple.pjsip.UAStateReceiver;
import com.ixvitro.bossmailQ.csipsimple.service.SipService;
import com.ixvitro.bossmailQ.csipsimple.utils.PreferencesProviderWrapper;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.SmallDialogActivity;
import com.ixvitro.bossmailQNew.activity.voip.CallVoipActivity;
import com.ixvitro.bossmailQNew.activity.voip.VoipModel;
import com.ixvitro.bossmailQNew.activity.voip.callback.IVoipMessageCallback;
import com.ixvitro.bossmailQNew.activity.voip.callback.IVoipMessageNotice;
import com.ixvitro.bossmailQNew.activity.voip.entity.VoipSession;
import com.ixvitro.bossmailQNew.activity.voip.iupdate.NoticeVoipMessage;
import com.ixvitro.bossmailQNew.activity.voip.manager.VoipBeatManager;
import com.ixvitro.bossmailQNew.activity.voip.manager.VoipCallManager;
import com.ixvitro.bossmailQNew.activity.voip.manager.VoipCallRecordManager;
import com.ixvitro.bossmailQNew.activity.voip.manager.VoipMediaManager;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipAccountUtils;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipCallUtils;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipNotifications;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipServiceUtils;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipViewUtils;
import com.ixvitro.bossmailQNew.callback.INetChangeCallBack;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.manage.VoipManager;
import com.ixvitro.bossmailQNew.service.ConnectionChangeReceiver;
import com.ixvitro.bossmailQNew.socket.data.SMessage;
import com.ixvitro.bossmailQNew.socket.data.SMessageSingleMediaAckRecv;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.Ip2Number;
import com.ixvitro.bossmailQNew.util.MD5Util;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * voip Service
 * 
 */
public class VoipService extends Service implements IVoipMessageNotice,
		IOnCallActionTrigger,INetChangeCallBack,ICall,IRegisterCallback{
	private Logger logger = Logger.getLogger(VoipService.class);
	public VoipCallManager voipCallManager;//通话超时管理
	public VoipManager voipManager;//自己的socket发送管理
	public VoipCallRecordManager voipCallRecordManager;//通话记录管理
	public VoipNotifications voipNotifications;//通知管理
	public PreferencesProviderWrapper prefProviderWrapper;//配置管理
	public Person person;//联系人信息 
	/**
	 * Only the exact value "in_coming_type" selects the incoming path; null or any other value is
	 * treated as an outgoing call.
	 */
	public String type;//type：呼入/呼出
	public long toCall;//被呼叫者id
	/**
	 * IPv4 address held as a long and turned back into dotted text with Ip2Number.long2ip when
	 * registering; the intent sets it, and acks 22 and 23 overwrite it.
	 */
	public long freeswitchIp;//freeswitchIp
	public short freeswitchPort;//freeswitchPort
	public long  updateTime;
	public long  revSid;//对方的sessionId
	/**
	 * Stays empty until ack 22 or 23 stores the peer session id; for outgoing calls isSameSession
	 * compares incoming acks against this value.
	 */
	public String callRevSid="";//对方的sessionId
	/**
	 * Read from the intent, replaced by acks 22 and 23, and sent back with every replyCall and
	 * sendRequet together with mSidLow.
	 */
	public long mSidHigh;//己方sessionId高位
	public long  mSidLow;//己方sessionId低位
	public long elapsedTime = -1;
	public SipProfile account;//注册后的注册账号
	public boolean isOfflineOneMin=false;//对方是否离线一分钟
	/**
	 * Message.what used by receive() and ServerHandler; CALLING_TIME_OUT through UPDATE_VIEW are
	 * codes passed to the view helpers or used elsewhere.
	 */
	public static final int VOIP_SINGLE_ACK_RECV=291;//收到对方回应ack
	public static final int CALLING_TIME_OUT=292;//主动去呼叫等待被呼叫者接听超时
	public static final int ON_GOING_TIME_OUT=293;//通话超时
	public static final int TAKE_CALL_TIME_OUT=294;//被动去结束呼叫等待被呼叫者主动去接听超时
	public static final int ONGOING_NET_FAILED=295;
	public static final int ONGOING_NET_SUCCESS=296;
	public static final int ACTION_SIP_CALL_CHANGED=297;//SIP回调
	public static final int ACTION_SIP_MEDIA_CHANGED=304;//SIP回调
	public static final int TO_BACK=305;
	public static final int UPDATE_VIEW=306;
	private ISipService service;//SIP 服务主接口
	public SipCallSession callInfo;//呼叫会话信息
	public SipCallSession[] callsInfo=null;//所有呼叫信息
	public VoipSession voipInfo;//会话对象
	/**
	 * Static, so it is shared by every instance. When it is set, the next CALL_CHANGED broadcast
	 * is dropped and the flag is cleared. Ack 4 and holdUpCallError also flip it and choose their
	 * last finishCall argument from it.
	 */
	public  static boolean isHoldup = false;
	public PowerManager.WakeLock wakeLock;
	/**
	 * Lock taken by the broadcast receiver while it replaces callsInfo or lastMediaState.
	 */
	public Object callMutex = new Object(); 
	public  MediaState lastMediaState;
	public PowerManager powerManager;
	/**
	 * Set only by register() and consumed by useRegistration(); both touch it while holding the
	 * lock on this service.
	 */
	public Boolean  isRegister = false;
	public VoipMediaManager mediaManager;//媒体管理
	private VoipBeatManager voipBeatManager;//心跳同步管理
	public boolean useAutoDetectSpeaker = false; 
	/**
	 * Static and created once in initSettingAndListener; cancelTimer cancels it and sets it to
	 * null, after which delayQuit and the receiver release resources at once instead of after 3 s.
	 */
	private static Timer quitTimer ;
	//handler用于处理收到的ack消息
	private Handler      serverHandler=new ServerHandler(this);
	//接收call变化和media变化
	private BroadcastReceiver callStateReceiver = new VoipCallStateReceiver(this);
	public boolean serviceConnected=false;
	@Override
	public IBinder onBind(Intent intent) {
		logger.info("start onBind~~~");
		bindService(new Intent("com.ixvitro.bossmailQ.csipsimple.service.SipService"), connection, Context.BIND_AUTO_CREATE);
		initBind(intent);
		return mBinder;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.info("start onStartCommand~~~");
		return Service.START_NOT_STICKY ;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId); 
		logger.info("start onStart~~~");
	}
	/**
	 * The order is required: getDataFromIntent creates voipInfo and sets type,
	 * initSettingAndListener creates the managers that call() uses, and getLostPackage comes last
	 * so that a replayed ack finds everything initialised.
	 */
	private void initBind(Intent intent) {
		getDataFromIntent(intent);
		initSettingAndListener();
		initData();
		call();
		getLostPackage();
		// In the offline-one-minute case, registration is deferred (see initSettingAndListener).
		// The beat manager is marked as received, and an incoming call answers with request code
		// 30, the same reply the ack-30 branch sends.
		if(this.isOfflineOneMin){
			this.voipBeatManager.isRev=true;
			if(this.type!=null&&"in_coming_type".equals(this.type)){//接听
				if(this.voipManager!=null){
					try {
						this.voipManager.sendRequet(this.mSidHigh, this.mSidLow, this.toCall, (short) 0, 30L, this.freeswitchIp, freeswitchPort);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Looks the person up in the cache first and then in the database; person can still be null if
	 * neither knows toCall.
	 */
	private void initData() {
		PersonDB pdb = new PersonDB();
		person = PersonCache.getPersonById(toCall);
		if (person == null) {
			person = pdb.findPersonById(toCall);
		}
		
	}
	@Override
	public void onRebind(Intent intent) {
		logger.info("start onRebind~~~");
		super.onRebind(intent);
	}
	@Override
	public void onCreate() {
		logger.info("start onCreate~~~");
		isHoldup = false;
		super.onCreate();
	}
	//主被叫处理
	private void call() {
		if (type != null && "in_coming_type".equals(type)) {//被呼叫通知界面
			// 60000 ms, so the call is ended by the timeout manager if it is not handled within
			// one minute.
			voipCallManager.callTimeOut(60000L);
			if(mediaManager!=null){
				mediaManager.ringBossmailMusic();
				mediaManager.vibrator(true);
			}
			if (wakeLock != null && !wakeLock.isHeld()) {
				wakeLock.acquire();
			}
			voipInfo.setCallState(2);
			voipInfo.setOut(false);
			voipCallRecordManager.recordVoipForInCome(toCall,revSid,updateTime);
			voipBeatManager.revBeatThread(voipInfo,callInfo);
		} else {//呼出
			voipInfo.setCallState(1);
			voipInfo.setOut(true);
			mediaManager.voiceRingBossmailMusic();
			BaseChatMessage baseChat = voipCallRecordManager.recordVoipForOutCall(toCall);
			if(baseChat==null){
				AndroidUtil.showShortToastNotUi(this, R.string.chat_person_is_not_exist);
				releaseResource();
			}else{
				try {
					voipManager.call(toCall,Short.parseShort("0"),"0.0.0.0",Short.parseShort("-1"),new IVoipMessageCallback(baseChat));
				} catch (IOException e) {
					e.printStackTrace();
				}
				voipCallManager.callTimeOut(60000L);
			}
		}
	}
	//如果服务没有开启收不到对方的信息则my lost package刚获取到infomsg的信息
	private void getLostPackage() {
		SMessageSingleMediaAckRecv msmsmar = VoipModel.getInstance().getSingleMediaAckRecv();
		if(msmsmar!=null){
			this.logger.info("my lost package is "+msmsmar.mAck);
			receive(VoipModel.getInstance().getSingleMediaAckRecv());
			VoipModel.getInstance().setSingleMediaAckRecv(null);
		}
	}
	/*
	 * 只由外部控制了，本身不自销毁
	 */
	@Override
	public void onDestroy() {
		this.logger.info("---DESTROY VOIPSERVICE HOME END---");
	}
	//实现网络变化的回调
	@Override
	public void netChange() {
		if (voipInfo != null &&voipInfo.isBeforeConfirmed()) {
			if(!ZzyUtil.isSystemNetAvailable(this) || GlobalData.IS_ACCOUNT_ONLINE != 0){//本地网络连接不可用或账号不在线
				cancelMedia();
				cancelCallTimeOut();
				cancelBeatThread();
				holdUpCallFailNet();//处理网络异常
				//show dailog
				Intent dialogIntent = new Intent();
				dialogIntent.putExtra("dialogType", 6);
				if(VoipModel.getInstance().activity!=null){
					dialogIntent.setClass(VoipModel.getInstance().activity.get(), SmallDialogActivity.class);
					VoipModel.getInstance().activity.get().startActivity(dialogIntent);
				}else{
					dialogIntent.setClass(this, SmallDialogActivity.class);
					dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(dialogIntent);
				}
			}
		}else if ((callInfo != null && callInfo.isOngoing())||voipInfo.getCallState()==5) {
			if(!ZzyUtil.isSystemNetAvailable(this)){//本地网络连接不可用
				logger.info("netChange():SystemNetUnAvailable 网络断开 ");
				VoipViewUtils.updateViewFromServiceByType(ONGOING_NET_FAILED);
			}else{//网络丢失已找回并且通话状态为通话中
				logger.info("netChange():SystemNetUnAvailable 网络恢复 ");
				VoipViewUtils.updateViewFromServiceByType(ONGOING_NET_SUCCESS);
			}
		}
	}
	//取消通话超时
	public void cancelCallTimeOut() {
		if(voipCallManager!=null){
			voipCallManager.cancelCallTimeOut();
		}
	}
	//接收intent传进来的数据
	private void getDataFromIntent(Intent intent) {
		Bundle ex=intent.getExtras();
		this.type=ex.getString("call_type_key");
		this.toCall  =  ex.getLong("to_call_key");
		this.isOfflineOneMin = ex.getBoolean("is_offline_one_min",false);
		this.freeswitchIp=ex.getLong("freeswitch_ip_key");
		this.freeswitchPort=ex.getShort("freeswitch_port_key");
		this.revSid=ex.getLong("rev_sid_key");
		this.mSidHigh=ex.getLong("sid_hight_key");
		this.mSidLow=ex.getLong("sid_low_key");
		this.updateTime=ex.getLong("update_time");
		this.voipInfo=new VoipSession();
		voipInfo.setCallState(1);
		this.voipInfo.setCallId(toCall);
	} 
	/**
	 * @描述 初始化监听器、数据管理等
	 */
	private void initSettingAndListener() {
		this.prefProviderWrapper=new PreferencesProviderWrapper(this);
		this.prefProviderWrapper.setPreferenceBooleanValue("has_been_quit", false);
		this.prefProviderWrapper.setPreferenceBooleanValue("can_register_now", false);
		SipConfigManager.setPreferenceStringValue(GlobalData.globalContext, "call_ui_package",
				"com.ixvitro.bossmailQNew.activity.voip.CallVoipActivity");
		VoipModel.getInstance().setCalling(true);
		UAStateReceiver.setiCall(this);
		SipService.setiRegisterCallback(this);
		ConnectionChangeReceiver.setNetChangeCallBack(this);
		NoticeVoipMessage.getInstance().registerINoticeVoipMessage(this);
		// The same receiver object is registered once for each action; unregisterReceiver in
		// cancelOtherSetting removes all three registrations in one call.
		registerReceiver(callStateReceiver, new IntentFilter("com.ixvitro.bossmailQ.csipsimple.service.CALL_CHANGED"));
		registerReceiver(callStateReceiver, new IntentFilter("com.ixvitro.bossmailQ.csipsimple.service.MEDIA_CHANGED"));
		registerReceiver(callStateReceiver, new IntentFilter("com.ixvitro.bossmailQ.csipsimple.service.SHOW_SAS"));
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE,
				"com.ixvitro.bossmailQ.csipsimple.onIncomingCall");
		// Not reference counted, so a single release() drops the lock however many times call()
		// acquired it.
		wakeLock.setReferenceCounted(false);
		if (quitTimer == null) {
			quitTimer = new Timer("Quit-timer");
		}
		this.voipBeatManager=new VoipBeatManager();
		this.voipCallManager=new VoipCallManager();
		this.voipCallRecordManager=new VoipCallRecordManager();
		this.voipManager=VoipManager.getInstance();
		this.mediaManager=new VoipMediaManager();
		this.voipNotifications=new VoipNotifications();
		if(this.type!=null&&this.type.trim().equals("in_coming_type")){//被呼叫
			if(this.isOfflineOneMin){
				// Nothing registers here for the offline case; registration has to come later,
				// e.g. from takeCall or ack 22/23.
				this.logger.error("isOfflineOneMin and we must register after SipService has started!");
			}else{
				// Set to true before the delayed registration is posted, so a takeCall or ack 1
				// arriving within that second sees a registration in flight and returns instead of
				// registering a second time.
				this.prefProviderWrapper.setPreferenceBooleanValue("can_register_now", true);
				Handler handler=new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread 1000 ms later and registers against the
						// freeswitch address from the intent, with the MD5 of the current account
						// password as the credential.
						account=VoipAccountUtils.registerSipAccount(GlobalData.globalContext,Ip2Number.long2ip(VoipService.this.freeswitchIp),
								String.valueOf(VoipService.this.freeswitchPort), MD5Util.getMD5String(GlobalData.currentAccount.password));
					}
				},1000);
			}
		}
	}
	@Override
	public void onDisplayVideo(boolean direction) {
		
	}
	@Override
	public void onTrigger(int wichAction, SipCallSession call) {
		switch (wichAction) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
		case 12:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
			if (call == null) {
				logger.error("Try to do an action on a null call !!!");
				return;
			}
			if (call.getCallId() == SipCallSession.INVALID_CALL_ID) {
				logger.error("Try to do an action on an invalid call !!!");
				return;
			}
			break;
		default:
			break;
		}
		//获取后台服务主接口
		ISipService service=VoipModel.getInstance().getServiceVoiping();
		if (service != null) {
			try {
				switch (wichAction) {
				//结束通话
				case 1:
				// Actions 1 and 4 both hang up with status 0; holdUpSipCallSession picks 4 for an
				// unconfirmed incoming call and 1 otherwise.
				case 4: {
					logger.info("terminate call " + call.getCallId());
					if (service != null) {
						service.hangup(call.getCallId(), 0);
					}
					break;
				}
				//接听
				case 2: {
					if (service != null) {
						logger.info("Answer call " + call.getCallId());
						boolean needHoldOthers = false;
						// If other calls should be held
						if (call.isBeforeConfirmed()) {
							needHoldOthers = true;
						}
						// 200 is the SIP OK status, which accepts the call.
						service.answer(call.getCallId(), 200);
						// Only hold others if accepted call didn't fails
						if (needHoldOthers && callsInfo!=null) {
							for (SipCallSession aCallInfo : callsInfo) {
								if (SipCallSession.InvState.CONFIRMED == aCallInfo
										.getCallState()) {
									if (!aCallInfo.isLocalHeld()
											&& aCallInfo.getCallId() != call
													.getCallId()) {
										logger.error("Hold other call "
												+ aCallInfo.getCallId());
										service.hold(aCallInfo.getCallId());
									}
								}
							}
						}
					}
					break;
				}
				//拒接，486 Busy Here
				case 3: {
					if (service != null) {
						// 486 is the SIP Busy Here status, which declines the call.
						service.hangup(call.getCallId(),
								486);
					}
					break;
				}
				//保持/恢复通话
				case 12: {
					if (service != null) {
						// Works as a toggle: a locally held call, or one with no media, is resumed
						// by a re-INVITE; any other media state is put on hold.
						if (call.getMediaStatus() == SipCallSession.MediaState.LOCAL_HOLD
								|| (call.getMediaStatus() == SipCallSession.MediaState.NONE)) {
							service.reinvite(call.getCallId(), true);
						} else {
							service.hold(call.getCallId());
						}
					}
					break;
				}
				//5:静音 6:取消静音
				case 5:
				case 6: {
					if (service != null) {
						// Action 5 mutes the microphone and action 6 unmutes it.
						service.setMicrophoneMute(wichAction == 5);
					}
					break;
				}
				// Switch to speaker
				case 9:
				case 10: {
					if (service != null) {
						logger.info("Manually switch to speaker");
						useAutoDetectSpeaker = false;
						// Action 9 turns the speakerphone on and 10 turns it off; either one turns
						// off automatic speaker detection.
						service.setSpeakerphoneOn(wichAction == 9);
					}
					break;
				}
				//zrtp安全传输
				case 22: {
					if (service != null) {
						service.zrtpSASVerified(call.getCallId());
					}
					break;
				}
				case 23: {
					if (service != null) {
						service.zrtpSASRevoke(call.getCallId());
					}
					break;
				}
				}
			} catch (RemoteException e) {
				logger.error("Was not able to call service method", e);
			}
		}
	}
	@Override
	public void receive(SMessage message) {
		if (message instanceof SMessageSingleMediaAckRecv) {
			SMessageSingleMediaAckRecv msmsmar = (SMessageSingleMediaAckRecv) message;
			StringBuffer callRecord = new StringBuffer();
			callRecord.append(String.valueOf(msmsmar.mAck)).append("|").append(Ip2Number.long2ip(msmsmar.mIp)).append("|").append(
					String.valueOf(msmsmar.mPort)).append("|").append(String.valueOf(msmsmar.revSid)).append("|").append(
					String.valueOf(msmsmar.mSidHigh)).append("|").append(String.valueOf(msmsmar.mSidLow));
			logger.info("receive(SMessage sMessage)[]:" + callRecord.toString());
			Message msg = new Message();
			msg.what = VoipService.VOIP_SINGLE_ACK_RECV;
			msg.obj = callRecord.toString();
			if (serverHandler != null) {
				serverHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * @描述 上行呼叫超时处理
	 */
	public void callingTimeOutForDialog() {
		cancelMedia();
		cancelCallTimeOut();
		cancelBeatThread();
		//show dailog
		Intent dialogIntent = new Intent();
		dialogIntent.putExtra("dialogType", 5);
		dialogIntent.putExtra("to_call_key", toCall);
		if(VoipModel.getInstance().activity!=null){
			dialogIntent.setClass(VoipModel.getInstance().activity.get(), SmallDialogActivity.class);
			VoipModel.getInstance().activity.get().startActivity(dialogIntent);
		}else{
			dialogIntent.setClass(this, SmallDialogActivity.class);
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialogIntent);
		}
	}
	//取消心跳
	private void cancelBeatThread() {
		if(voipBeatManager!=null)
		voipBeatManager.cancelBeatThread();
	}
	/**
	 * @描述 通话超时
	 */
	public void ongoingTimeOutForDialog() {
		cancelMedia();
		cancelCallTimeOut();
		cancelBeatThread();
		holdUpCallFailNet();//处理网络异常
		VoipServiceUtils.reStartSipService();
		//show dailog
		Intent dialogIntent = new Intent();
		dialogIntent.putExtra("dialogType", 4);
		if(VoipModel.getInstance().activity!=null){
			dialogIntent.setClass(VoipModel.getInstance().activity.get(), SmallDialogActivity.class);
			VoipModel.getInstance().activity.get().startActivity(dialogIntent);
		}else{
			dialogIntent.setClass(this, SmallDialogActivity.class);
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialogIntent);
		}
	}
	/**
	 * @描述 处理voip引擎的通话异常报文
	 * @参数 msg
	 */
	public void managerSingleMediaAck(Message msg)  {
		String[] callRecord = msg.obj.toString().split("\\|");
		long mAck = Long.parseLong(callRecord[0]);
		String mIp = callRecord[1];
		String mPort = callRecord[2];
		String recSid = callRecord[3];
		String mSidHigh = callRecord[4];
		String mSidLow = callRecord[5];
		// The peer answered: ringing and the timeout stop and the state becomes 4. If registration
		// has already finished, the SIP call to "0"+toCall is placed at once. If a registration is
		// in flight, this returns and register() decides whether to place the call. Otherwise
		// registration starts now, using the address carried in this ack.
		if(mAck==1){//他接听了
			logger.info("mAck=1:he is takeCall()..."+revSid+":"+callRevSid+"=="+recSid);
			if(isSameSession(recSid)){
				cancelMedia();
				cancelCallTimeOut();
				voipInfo.setCallState(4);
				if(useRegistration()){//我已经注册好了通知页面SIP注册
					logger.info("he is take(),and we has registered：");
				 	VoipCallUtils.placeCall(this, service, account, "0"+String.valueOf(toCall), null);
				}else{//不管是否注册成功覆盖注册前的设置
					if(this.prefProviderWrapper.getPreferenceBooleanValue("can_register_now", false)){
						logger.info("he is take(),and we register  now but he is register now：");
						return;
					}
					logger.info("he is take(),and we register  now：");
					this.prefProviderWrapper.setPreferenceBooleanValue("can_register_now", true);
 					account=VoipAccountUtils.registerSipAccount(GlobalData.globalContext,mIp, mPort, MD5Util.getMD5String(GlobalData.currentAccount.password));
				}
				// Reached only when this branch did not return early.
				VoipModel.getInstance().updateCallRecord(false, 0L, -1L, 0L);
			}
		}else if(mAck==2){//他拒绝
			logger.info("mAck=2:he is reject..."+revSid+":"+callRevSid+"=="+recSid);
			if(isSameSession(recSid)){
				voipInfo.setCallState(6);
				cancelMedia();
				cancelCallTimeOut();
				cancelBeatThread();
				// A reject (finishCall code 3L) and a caller cancel (ack 3 and ack 6, code 1L) end
				// the call the same way apart from that code.
				voipCallRecordManager.finishCall(true, false, 0, -1, 3L, toCall, revSid,updateTime,false,false);
			}
		}else if(mAck==3){//主叫取消
			logger.info("mAck=3:he is cancel..."+revSid+":"+callRevSid+"=="+recSid);
			if(isSameSession(recSid)){
				voipInfo.setCallState(6);
				cancelMedia();
				cancelCallTimeOut();
				cancelBeatThread();
				voipCallRecordManager.finishCall(true, false, 0, -1,1L, toCall, revSid,updateTime,false,false);
			}
		}else if(mAck==4){//他结束了
			logger.info("mAck=4:he is terminate..."+revSid+":"+callRevSid+"=="+recSid);
			if(isSameSession(recSid)){
				voipInfo.setCallState(6);
				cancelMedia();
				cancelCallTimeOut();
				cancelBeatThread();
				updateActivity();
				logger.error(isHoldup);
				// The flag alternates. If it was set, it is cleared and the record's last argument
				// is false; if it was clear, it is set, which also makes the receiver drop the
				// next CALL_CHANGED broadcast, and the last argument is true.
				if(isHoldup){
					isHoldup = false;
					voipCallRecordManager.finishCall(true, true, -1,System.currentTimeMillis(), 4L, toCall, revSid,updateTime,true,false);
				}else{
					isHoldup = true;
					voipCallRecordManager.finishCall(true, true, -1,System.currentTimeMillis(),4L, toCall, revSid,updateTime,true,true);
				}
			}
		}else if(mAck==5){//他呼叫我失败了
			logger.info("mAck=5:he is invite call fail..."+revSid+callRevSid+"=="+recSid);
			if(isSameSession(recSid)){
				cancelMedia();
				cancelCallTimeOut();
				cancelBeatThread();
				// Ends the call through holdUpCall, which replies to the peer and writes the
				// record according to the current state, then shows dialog type 7.
				holdUpCall();//处理我呼叫失败异常
				//show dailog
				Intent dialogIntent = new Intent();
				dialogIntent.putExtra("dialogType", 7);
				dialogIntent.putExtra("to_call_key", toCall);
				if(VoipModel.getInstance().activity!=null){
					dialogIntent.setClass(VoipModel.getInstance().activity.get(), SmallDialogActivity.class);
					VoipModel.getInstance().activity.get().startActivity(dialogIntent);
				}else{
					dialogIntent.setClass(this, SmallDialogActivity.class);
					dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(dialogIntent);
				}
			}
		}else if(mAck==6){//他呼叫取消通知服务端将当前状态调回通话结束
			logger.info("mAck=6:he is invite auto cancel..."+revSid+":"+callRevSid+"=="+recSid);
			if(isSameSession(recSid)){
				cancelMedia();
				cancelCallTimeOut();
				cancelBeatThread();
				voipInfo.setCallState(6);
				voipCallRecordManager.finishCall(true, false, 0, -1,1L, toCall, revSid,updateTime,false,false);
			}
		}else if(mAck==8){//他呼叫我时，注册失败
			logger.info("mAck=8:he is register voip fail..."+revSid+callRevSid+"=="+recSid);
			if(isSameSession(recSid)){
				cancelMedia();
				cancelCallTimeOut();
				cancelBeatThread();
				// The toast text is the numeric callee id followed directly by the localised
				// failure message.
				AndroidUtil.showShortToastNotUi(toCall+getString(R.string.voip_register_fail));
				voipInfo.setCallState(6);
				updateActivity();
				voipCallRecordManager.finishCall(true, true, 0, -1,2L, toCall, revSid,updateTime,true,true);
			}
		}else if(mAck==21){//PC/手机在线操作通知
			logger.info("mAck=21:he is PC_MOBILE_ONLINE_OPERA_NOTICE..."+revSid+":"+callRevSid+"=="+recSid);
			if(isSameSession(recSid)){
				cancelMedia();
				cancelCallTimeOut();
				cancelBeatThread();
				voipInfo.setCallState(6);
				updateActivity();
				voipCallRecordManager.finishCall(true, true, 0, -1,2L, toCall, revSid,updateTime,false,false);
			}
		}else if(mAck==7){//我呼叫他时，呼叫失败
			logger.info("mAck=7:he is call voip fail..."+revSid+callRevSid+"=="+recSid);
			if(isSameSession(recSid)){
				cancelMedia();
				cancelCallTimeOut();
				cancelBeatThread();
				AndroidUtil.showShortToastNotUi(toCall+getString(R.string.voip_call_fail));
				voipInfo.setCallState(6);
				updateActivity();
				voipCallRecordManager.finishCall(true, true, 0, -1,2L, toCall, revSid,updateTime,true,true);
				// Unlike acks 8 and 21, this path also restarts the SIP service after recording
				// the call.
				VoipServiceUtils.reStartSipService();
		 	}
		}else if(mAck==22){//他在线则通知发送sessionID和sip注册消息
			logger.info("mAck=22:he is online...revSid="+revSid+"=callRevSid:"+callRevSid+"=recSid="+recSid+"mIp:"+mIp);
			// Acks 22 and 23 are handled identically: the peer session id, the session halves and
			// the server address are stored, registration starts against that server, and the
			// sending beat thread begins. If the IP fails to parse, freeswitchIp keeps its old
			// value while the port is still replaced.
			this.callRevSid=recSid;
			this.mSidHigh=Long.valueOf(mSidHigh);
			this.mSidLow=Long.valueOf(mSidLow);
			try {
				this.freeswitchIp= Ip2Number.ip2long(mIp);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			this.freeswitchPort=Short.valueOf(mPort);
			//不管是否注册成功覆盖注册前的设置
			this.prefProviderWrapper.setPreferenceBooleanValue("can_register_now", true);
			account=VoipAccountUtils.registerSipAccount(this,Ip2Number.long2ip(freeswitchIp),String.valueOf(freeswitchPort) ,MD5Util.getMD5String(GlobalData.currentAccount.password));
			voipBeatManager.beatThread(voipInfo,callInfo);
		}else if(mAck==23){//他不在线则通知发送sessionID和sip注册消息
			logger.info("mAck=23:he is not online...revSid="+revSid+"=callRevSid:"+callRevSid+"=recSid="+recSid+"mIp:"+mIp);
			this.callRevSid=recSid;
			this.mSidHigh=Long.valueOf(mSidHigh);
			this.mSidLow=Long.valueOf(mSidLow);
			try {
				this.freeswitchIp= Ip2Number.ip2long(mIp);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			this.freeswitchPort=Short.valueOf(mPort);
			//不管是否注册成功覆盖注册前的设置
			this.prefProviderWrapper.setPreferenceBooleanValue("can_register_now", true);
			account=VoipAccountUtils.registerSipAccount(this,Ip2Number.long2ip(freeswitchIp),String.valueOf(freeswitchPort) ,MD5Util.getMD5String(GlobalData.currentAccount.password));
			voipBeatManager.beatThread(voipInfo,callInfo);
		}else if(mAck == 30){//对方在线
			logger.info("对方在线:"+mAck+"is incoming?"+type);
			// Marks the beat as received; only an incoming call answers with request code 30.
			this.voipBeatManager.isRev=true;
			if(this.type!=null&&"in_coming_type".equals(this.type)){//接听
				if(this.voipManager!=null){
					try {
						this.voipManager.sendRequet(this.mSidHigh, this.mSidLow, this.toCall, (short) 0, 30L, this.freeswitchIp, this.freeswitchPort);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Incoming calls compare against revSid from the intent, e.g. revSid 77 and "77" match.
	 * Outgoing calls compare against callRevSid, which is "" until ack 22/23, so "77" does not
	 * match before then.
	 */
	private boolean isSameSession(String recSid) {
		if(this.type!=null&&"in_coming_type".equals(this.type.trim())){//被呼叫
			return String.valueOf(revSid).equals(String.valueOf(recSid));
		}else{//主呼
			return callRevSid==null||callRevSid.equals(String.valueOf(recSid));
		}
	}
	//刷新activity界面
	private void updateActivity() {
		if (VoipModel.getInstance().activity != null) {
			final CallVoipActivity activity=VoipModel.getInstance().activity.get(); 
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(VoipModel.getInstance().activity!=null){
						CallVoipActivity activity=VoipModel.getInstance().activity.get();
						activity.updateView(voipInfo);
					}
				}
			});
		}
		VoipViewUtils.updateViewFromServiceByType(UPDATE_VIEW);
	}
	//释放activity
	private void finishActivity() {
		if (VoipModel.getInstance().activity != null) {
			logger.error("finishActivity()");
			CallVoipActivity activity = VoipModel.getInstance().activity.get();
			activity.releaseFinish();
			VoipModel.getInstance().activity  = null;
		}
	}
    /**
     * @描述 释放资源，通话完全结束时调用：取消定时器、提示音、通知、唤醒锁、监听及服务绑定
     */
	public void releaseResource() {
		logger.info("releaseResource()");
		cancelCallTimeOut();
		cancelTimer();
		cancelMedia();
		cancelOtherSetting();
		cancelConn();
		finishActivity();
	}
	/**
	 * @描述 延迟结束通话
	 */
	public void delayQuit() {
		if (quitTimer != null) {
			logger.error("delayQuit after 3000");
			quitTimer.schedule(new QuitTimerTask(), 3000);
		} else {
			releaseResource();
		}
	}
	/**
	 * Uses up a finished SIP registration: true, and the flag cleared, when one is ready. Takes the
	 * same lock as the registration callback.
	 */
	private synchronized boolean useRegistration() {
		boolean registered = isRegister && account != null;
		if (registered) {
			isRegister = false;
		}
		return registered;
	}

	/**
	 * @描述 用户同意通话
	 */
	public void takeCall() {
		logger.info("takeCall()");
		cancelMedia();
		cancelCallTimeOut();
		voipInfo.setCallState(4);
		updateActivity();
		if(useRegistration()){//我已经注册好了通知页面SIP注册
			logger.info("we  has registered  before takeCall()：");
			VoipCallUtils.replyCall(voipManager, mSidHigh, mSidLow,  toCall, 0, 1, freeswitchIp, freeswitchPort);
		}else{//不管是否注册成功覆盖注册前的设置
			if(this.prefProviderWrapper.getPreferenceBooleanValue("can_register_now", false)){
				logger.info("we  take(),and we register now but he is register now：");
				return;
			}
			logger.info("we  register now when we takeCall()：");
			this.prefProviderWrapper.setPreferenceBooleanValue("can_register_now", true);
			account=VoipAccountUtils.registerSipAccount(this,Ip2Number.long2ip(freeswitchIp),String.valueOf(freeswitchPort) ,MD5Util.getMD5String(GlobalData.currentAccount.password));
		}
		voipCallManager.callTimeOut(30000L);
	}
	/**
	 * @描述 拒绝通话
	 */
	public void rejectCall() {
		logger.info("rejectCall()");
		cancelMedia();
		VoipCallUtils.replyCall(voipManager, mSidHigh, mSidLow,  toCall, 0, 2, freeswitchIp, freeswitchPort);
		voipInfo.setCallState(6);
		updateActivity();
		voipCallRecordManager.finishCall(true, true, 0, -1,3L, toCall, revSid,updateTime,false,false);
	}
   /**
	 * @描述 处理网络异常
	 */
	public void holdUpCallFailNet() {
		logger.info("holdUpCallFailNet()");
		cancelMedia();
		if(voipNotifications!=null)voipNotifications.cancelNotification();
		if (voipInfo != null && voipInfo.isBeforeConfirmed()) {//此通话尚未接听则发送取消
			VoipCallUtils.replyCall(voipManager, mSidHigh, mSidLow,  toCall, 0, 3, freeswitchIp, freeswitchPort);
			voipInfo.setCallState(6);
			if(type!=null&&!"in_coming_type".equals(this.type.trim())){//主呼
				voipCallRecordManager.finishCallForFailToNet(true, true, 0, -1,2L, toCall, revSid,updateTime);
			}else{
				voipCallRecordManager.finishCallForFailToNet(false, true, 0, -1,2L, toCall, revSid,updateTime);
			}
		} else if (voipInfo != null && voipInfo.getCallState() == 5) {//通话状态为通话中
			voipInfo.setCallState(6);
			updateActivity();
			holdUpSipCallSession();//通知Sip底层页面结束通话
			VoipCallUtils.replyCall(voipManager, mSidHigh, mSidLow,  toCall, 0, 4, freeswitchIp, freeswitchPort);
			voipCallRecordManager.finishCallForFailToNet(true, true, -1,System.currentTimeMillis(),4L, toCall, revSid,updateTime);
		}else{
			delayQuit();
		}
	}
	/**
	 * @描述    我呼叫/被呼叫失败处理
	 */
	public void holdUpCall() {
		logger.info("holdUpCall()");
		cancelMedia();
		cancelCallTimeOut();
		cancelBeatThread();
		updateActivity();
		if (voipInfo != null && voipInfo.isBeforeConfirmed()) {//未接通
			VoipCallUtils.replyCall(voipManager, mSidHigh, mSidLow,  toCall, 0, 3, freeswitchIp, freeswitchPort);
			voipInfo.setCallState(6);
			voipCallRecordManager.finishCall(true, true, 0, -1, 2L, toCall, revSid,updateTime,false,false);
		} else if (voipInfo != null && voipInfo.getCallState() == 5) {//已接通
			holdUpSipCallSession();//通知Sip底层页面结束通话
			voipInfo.setCallState(6);
			updateActivity();
			VoipCallUtils.replyCall(voipManager, mSidHigh, mSidLow,  toCall, 0, 4, freeswitchIp, freeswitchPort);
			voipCallRecordManager.finishCall(true, true, -1,System.currentTimeMillis() , 4L, toCall, revSid,updateTime,true,false);
		}else{
			delayQuit();
		}
	}
	/**
	 * @描述   对方拒绝聊天
	 */
	public void rejectTempChat(){
		// Clears the temp-chat rejection flag in VoipModel before ending the call, so the
		// rejection is handled once.
		VoipModel.getInstance().setRejectTempChat(false);
		voipInfo.setCallState(6);
		updateActivity();
		this.logger.info("rejectTempChat():he reject temp chat");
		voipCallRecordManager.finishCall(true, true, 0, 0,2L, toCall, revSid,updateTime,false,false);
	}
	/**
	 * @描述 呼叫通话，注册失败
	 */
	public void holdUpCallNotRegister(){
		logger.info("holdUpCallNotRegister()");
		holdUpSipCallSession();//通知Sip底层页面结束通话
		AndroidUtil.showShortToastNotUi(VoipService.this, R.string.voip_register_fail);
		VoipCallUtils.replyCall(voipManager, mSidHigh, mSidLow,  toCall, 0, 8, freeswitchIp, freeswitchPort);
		voipInfo.setCallState(6);
		updateActivity();
		voipCallRecordManager.finishCall(true, false, 0, -1, 2L, toCall, revSid,updateTime,true,true);
		VoipServiceUtils.reStartSipService();
	}
	/**
	 * Without a SIP session there is nothing to hang up, so only a delayed quit is scheduled.
	 * Otherwise an unconfirmed incoming session uses action 4 and any other session uses action 1;
	 * both hang up with status 0.
	 */
	private void   holdUpSipCallSession(){
		if(callInfo!=null){
			if(callInfo.isBeforeConfirmed()&&callInfo.isIncoming()){//未接通呼入
				onTrigger(4, callInfo);
			}else{
				onTrigger(1, callInfo);
			}
		}else{
			delayQuit();
		}
	}
	/**
	 * @描述 呼叫通话出错
	 */
	public void holdUpCallError(){
		logger.info("holdUpCallError()");
		holdUpSipCallSession();//通知Sip底层页面结束通话
		AndroidUtil.showShortToastNotUi(VoipService.this, R.string.voip_call_fail);
		VoipCallUtils.replyCall(voipManager, mSidHigh, mSidLow,  toCall, 0, 7, freeswitchIp, freeswitchPort);
		voipInfo.setCallState(6);
		updateActivity();
		if(isHoldup){
			isHoldup = false;
			voipCallRecordManager.finishCall(true, true, -1,System.currentTimeMillis(),4L, toCall, revSid,updateTime,true,false);
		}else{
			isHoldup = true;
			voipCallRecordManager.finishCall(true, true, -1,System.currentTimeMillis(),4L, toCall, revSid,updateTime,true,true);
		}
		VoipServiceUtils.reStartSipService();
	}
	/**
	 * @描述 处理实现扬声器与听筒之间的切换
	 */
	public void managerSpeaker(View v) {
		if(mediaManager!=null){
			String result = (String) v.getTag();
			if(voipInfo!=null&&voipInfo.isBeforeConfirmed()||callInfo==null){
				if (this.getResources().getString(R.string.true_tag).equals(result)) {
					mediaManager.closeSpeaker();
					v.setTag(this.getResources().getString(R.string.false_tag));
					VoipModel.getInstance().setSpeakerOpen(false);
				} else {
					mediaManager.openSpeaker();
					v.setTag(this.getResources().getString(R.string.true_tag));
					VoipModel.getInstance().setSpeakerOpen(true);
				}
			}else{
				//切换扬声器和听筒
				if (this.getResources().getString(R.string.true_tag).equals(result)) {
					mediaManager.closeSpeaker();
					v.setTag(this.getResources().getString(R.string.false_tag));
					VoipModel.getInstance().setSpeakerOpen(false);
				} else {
					mediaManager.openSpeaker();
					v.setTag(this.getResources().getString(R.string.true_tag));
					VoipModel.getInstance().setSpeakerOpen(true);
				}
			}
		}
	}
	/**
	 * @描述 处理实现静音开与关的切换
	 */
	public void switchMute(View v) {
		if(mediaManager!=null){
			String result = (String) v.getTag();
			if (this.getResources().getString(R.string.true_tag).equals(result)) {
				v.setTag(this.getResources().getString(R.string.false_tag));
				mediaManager.setMiroMute(false);
				onTrigger(6, callInfo);
				VoipModel.getInstance().setMuteOpen(false);
			} else {
				onTrigger(5, callInfo);
				v.setTag(this.getResources().getString(R.string.true_tag));
				VoipModel.getInstance().setMuteOpen(true);
			}
		}
	}
	/**
	 * @描述 音量调节
	 */
	public void adjustVolume(int direction){
		AudioManager am = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
		if(voipInfo!=null&&voipInfo.isBeforeConfirmed()){
			if(voipInfo.isOut()){
				am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			}else{
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			}
		}else{
			am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		}
	}
	//取消通知、唤醒锁及各监听
	private void cancelOtherSetting() {
		if(voipNotifications!=null)voipNotifications.cancelNotification();
		if(wakeLock!=null&&wakeLock.isHeld()){
			wakeLock.release();
		}
		try {
			if (callStateReceiver != null) {
				unregisterReceiver(callStateReceiver);
				callStateReceiver = null;
			}
		} catch (IllegalArgumentException e) {
			logger.error("That's the case if not registered", e);
		}
		UAStateReceiver.setiCall(null);
		SipService.setiRegisterCallback(null);
		NoticeVoipMessage.getInstance().removeINoticeVoipMessage(this);
		ConnectionChangeReceiver.setNetChangeCallBack(null);
		VoipModel.getInstance().setSpeakerOpen(false);
		VoipModel.getInstance().setMuteOpen(false);
		VoipModel.getInstance().setCalling(false);
		VoipModel.getInstance().setRejectTempChat(false);
	}
	//取消介质-----提示音，震动
	private void  cancelMedia(){
		if(this.type!=null&&this.type.trim().equals("in_coming_type")){
			//停掉铃声
			if(mediaManager!=null){
				mediaManager.stopRing();
			}
			//取消震动
			if(mediaManager!=null){
				mediaManager.stopVibrator();
			}
		}else if(mediaManager!=null){
			mediaManager.closeVoiceRing();
		}
		if(mediaManager!=null){
			mediaManager.release();
		}
	}
	@Override
	public boolean onUnbind(Intent intent) {
		logger.info("start onUnbind~~~");
		unbindService(connection); 
		return super.onUnbind(intent);
	}
	//断开服务的绑定
	private void  cancelConn(){
		ConnectionChangeReceiver.setNetChangeCallBack(null);
		UAStateReceiver.setiCall(null);
		SipService.setiRegisterCallback(null);
		VoipModel.getInstance().unbindVoipService();
		VoipModel.getInstance().unbindVoipingService();
		VoipModel.getInstance().unbindVoipRegisterService();
	}
	//取消定时器
	private void  cancelTimer(){
		if(quitTimer!=null){
			quitTimer.cancel();
			quitTimer.purge();
			quitTimer=null;
		}
		cancelBeatThread();
		cancelCallTimeOut();
	}
	@Override
	public void setSipCallSession(SipCallSession sci) {
		callInfo = sci;
		if((voipInfo.getCallState()== 5||sci.getCallState()== 5)&&sci.getLastStatusCode() != 200){
			holdUpCallError();
			logger.error("setSipCallSession():通话失败1:"+sci.getLastStatusCode()+"/"+sci.getLastStatusComment());
		}
	}
	/**
	 * @描述 判断同一个人
	 */
	public boolean callSamePerson(long id){
		logger.info("callSamePerson():"+(id==toCall));
		return id==toCall;
	}
	/**
	 * @描述 sipSdk注册回调
	 */
	@Override 
	public void register(boolean isSuccess) {
		boolean wasRegistered;
		synchronized (this) {
			wasRegistered = this.isRegister;
			if (!wasRegistered) {
				this.isRegister = isSuccess;
			}
		}
		if(!wasRegistered){
			// Clears the in-flight marker so that takeCall and ack 1 no longer return early.
			this.prefProviderWrapper.setPreferenceBooleanValue("can_register_now", false);
			if(!isSuccess){//注册失败
				if("in_coming_type".equals(type)){//被叫
					if(this.voipInfo.isBeforeConfirmedToRegister()){//被呼叫未注册等待注册
						//回复其对方失败
						logger.info("register():被叫注册失败后设置预先注册值为false："+System.currentTimeMillis());
						this.holdUpCallNotRegister();
					}else{
						logger.info("register():被叫注册失败后回复对方自己注册失败："+System.currentTimeMillis());
						this.holdUpCallNotRegister();
					}
				}else{//我是主呼叫 
					if(this.voipInfo.isBeforeConfirmedToRegister()){//我呼叫对方未注册等待注册
						//取消呼叫
						logger.info("register():主叫注册失败后设置预先注册值为false："+System.currentTimeMillis());
						this.holdUpCallNotRegister();
					}else{
						logger.info("register():主叫注册失败后回复对方自己注册失败："+System.currentTimeMillis());
						this.holdUpCallNotRegister();
					}
				}
			}else{//注册成功
				VoipAccountUtils.registerCount=1;
				if("in_coming_type".equals(type)){//被叫
					if(this.voipInfo.isBeforeConfirmedToRegister()){//被呼叫未注册等待注册
						logger.info("register():被叫注册成功后设置预先注册值为true："+System.currentTimeMillis());
					}else{
						logger.info("register():被叫注册成功后回复对方已接听："+System.currentTimeMillis());
						VoipCallUtils.replyCall(voipManager, mSidHigh, mSidLow,  toCall, 0, 1, freeswitchIp, freeswitchPort);
					}
				}else{//我是主呼
					if(this.voipInfo.isBeforeConfirmedToRegister()){//我呼叫对方未注册等待注册
						 logger.info("register():主叫注册成功后设置预先注册值为true："+System.currentTimeMillis());
					}else{
						logger.info("register():主叫注册成功后回复对方自己注册成功："+System.currentTimeMillis());
						VoipCallUtils.placeCall(this, service, account, "0"+String.valueOf(toCall),null);
					}
				}
			}
		}
	}
   /**
    * @功能 延迟处理Task
    */
	private static class QuitTimerTask extends TimerTask { 
		public QuitTimerTask() {
			 
		}
		@Override
		public void run() {
			Log.e("QuitTimerTask:","Run quit timer");
			VoipService elService = VoipModel.getInstance().getVoipService();
			if (elService != null) {
				elService.releaseResource();
			}
		}
	}; 
   /**
    * @功能 处理异步安全的handler
    */
	private static class ServerHandler extends Handler {
		/**
		 * A weak reference, so queued ack messages do not keep a released service alive; messages
		 * are dropped once it has been collected.
		 */
		WeakReference<VoipService> voips;
		ServerHandler(VoipService voips) {
			this.voips = new WeakReference<VoipService>(voips);
		}
		@Override
		public void handleMessage(Message msg) {
			if(this.voips.get()!=null)
			switch (msg.what) {
			case VOIP_SINGLE_ACK_RECV://收到对方backStage回应
				this.voips.get().managerSingleMediaAck(msg);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
	//绑定service时使用的binder类
	public class VoipBinder extends Binder { 
	 /**
	  * Returned from onBind so that the binding side can reach this service instance directly.
	  */
	 public VoipService getService() {
			return VoipService.this;
		} 
	};
   /**
    * @功能 sip处理广播接收
    */
	private static class VoipCallStateReceiver extends BroadcastReceiver {
		Logger logger=Logger.getLogger(VoipCallStateReceiver .class);
		WeakReference<VoipService> voips;
		public VoipCallStateReceiver(VoipService voips) {
			this.voips = new WeakReference<VoipService>(voips);
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			ISipService service=VoipModel.getInstance().getServiceVoiping();
			if (service != null) {
				VoipService elService = this.voips.get();
				if (elService != null) {
					final String action = intent.getAction();
					if (action.equals("com.ixvitro.bossmailQ.csipsimple.service.CALL_CHANGED")) {
						logger.error(isHoldup);
						if(isHoldup){
							isHoldup = false;
							return;
						}
						if (service != null) {
							synchronized (elService.callMutex) {
								try {
									elService.callsInfo = service.getCalls();
								} catch (RemoteException e) {
									e.printStackTrace();
								}
								if(elService.voipInfo!=null&&elService.voipInfo.isAfterEnded()){
									// Setting the flag makes the next CALL_CHANGED return early,
									// so a further broadcast after the end does not schedule a
									// second release.
									isHoldup = true;
									logger.error("receiver SipManager.ACTION_SIP_CALL_CHANGED holdup");
									if (quitTimer != null) {
										logger.error("receiver SipManager.ACTION_SIP_CALL_CHANGED holdup after 3000");
										quitTimer.schedule(new QuitTimerTask(), 3000);
									} else {
										elService.releaseResource();
									}
								}
							}
						}
					} else if (action.equals("com.ixvitro.bossmailQ.csipsimple.service.MEDIA_CHANGED")) {
						if (service != null) {
							MediaState mediaState;
							try {
								mediaState = service.getCurrentMediaState();
								Log.d("VoipService:","Media update ...."
										+ mediaState.isSpeakerphoneOn);
								synchronized (elService.callMutex) {
									// Comparing against the stored state keeps repeated broadcasts
									// with unchanged media from refreshing the view again.
									if (!mediaState.equals(elService.lastMediaState)) {
										elService.lastMediaState = mediaState;
										VoipViewUtils.updateViewFromServiceByType(ACTION_SIP_MEDIA_CHANGED);
									}
								}
							} catch (RemoteException e) {
								Log.e("VoipService:","Can't get the media state ", e);
							}
						}
					} else if (action.equals("com.ixvitro.bossmailQ.csipsimple.service.SHOW_SAS")) {
						@SuppressWarnings("unused")
						SipCallSession callSession = (SipCallSession) intent.getParcelableExtra("call_info");
					}
				}
			}
		}
	}
	//连接对象
	private ServiceConnection connection = new ServiceConnection() { 
		@Override 
		public void onServiceConnected(ComponentName className, IBinder iBinder) {
			service = ISipService.Stub.asInterface(iBinder);
		} 
		@Override 
		public void onServiceDisconnected(ComponentName arg0) {
			service=null;
		}
	};
	//返回的binder对象
	private IBinder mBinder=new VoipBinder();
}
