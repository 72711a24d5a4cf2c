/*
 * Runs one VoIP call, incoming or outgoing, as a process-wide singleton that the call screen
 * starts through setIntent and that SIP, connectivity and server-acknowledgement code report back
 * to. setIntent reads the call identifiers from the intent extras, installs receivers and
 * callbacks, loads the peer on a background thread, starts the outgoing request or the incoming
 * timeout, and starts the ring. Server acks reach managerSingleMediaAck, which moves voipInfo's
 * state, registers a SIP account or places the SIP call, and ends the call on reject, cancel or
 * failure. Registration results reach register, and the isRegister flag, the can_register_now
 * preference and voipInfo's state coordinate these threads. Teardown goes through the holdUp
 * methods and releaseResource, which clears the singleton so the next newInstance builds a fresh
 * object.
 */
package com.ixvitro.bossmailQNew.activity.voip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.ixvitro.bossmailQ.csipsimple.api.ISipService;
import com.ixvitro.bossmailQ.csipsimple.api.MediaState;
import com.ixvitro.bossmailQ.csipsimple.api.SipCallSession;
import com.ixvitro.bossmailQ.csipsimple.api.SipProfile;
import com.ixvitro.bossmailQ.csipsimple.inf.ICall;
import com.ixvitro.bossmailQ.csipsimple.inf.IOnCallActionTrigger;
import com.ixvitro.bossmailQ.csipsimple.inf.IRegisterCallback;
import com.ixvitro.bossmailQ.csipsimple.pjsip.UAStateReceiver;
import com.ixvitro.bossmailQ.csipsimple.service.SipService;
import com.ixvitro.bossmailQ.csipsimple.utils.PreferencesProviderWrapper;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.voip.callback.IUpdateView;
import com.ixvitro.bossmailQNew.activity.voip.comm.VoipConstant;
import com.ixvitro.bossmailQNew.activity.voip.callback.IVoipMessageCallback;
import com.ixvitro.bossmailQNew.activity.voip.entity.VoipSession;
import com.ixvitro.bossmailQNew.activity.voip.manager.VoipBeatManager;
import com.ixvitro.bossmailQNew.activity.voip.manager.VoipCallManager;
import com.ixvitro.bossmailQNew.activity.voip.manager.VoipCallRecordManager;
import com.ixvitro.bossmailQNew.activity.voip.manager.VoipMediaManager;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipAccountUtils;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipCallUtils;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipNotifications;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipServiceUtils;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipVideoCallUtils;
import com.ixvitro.bossmailQNew.activity.voip.widgets.VoipDialog;
import com.ixvitro.bossmailQNew.callback.INetChangeCallBack;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.manage.VoipManager;
import com.ixvitro.bossmailQNew.service.ConnectionChangeReceiver;
import com.ixvitro.bossmailQNew.socket.data.SMessageSingleMediaAckRecv;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.Ip2Number;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.AbsRecvMessage;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Implements the call-action, network-change, call-session and registration callbacks;
 * initSettingAndListener installs this object as the static hook for each of them and
 * cancelOtherSetting clears them again.
 */
public class VoipQServerCommunication implements IOnCallActionTrigger,INetChangeCallBack,ICall,IRegisterCallback{

	private Logger logger = Logger.getLogger("");
	/**
	 * Created lazily by newInstance and set back to null by setInstanceNull at the end of
	 * releaseResource.
	 */
	private static VoipQServerCommunication instance;
	
	/** Sid hight **/
	public long mSidHigh;
	/** Sid low **/
	public long mSidLow;
	/** Call to person id **/
	public long toCall;
	/**
	 * Address packed into a long; it is turned back into dotted text with Ip2Number.long2ip before
	 * SIP registration and is replaced by the address carried in online and offline notice acks.
	 */
	public long freeswitchIp;
	 /** Freeswitch port **/
    public short freeswitchPort;

    /** Incoming or outgoing type **/
    public String type;
    /** Rev sid **/
    public long revSid = 0;
    /** Call time **/
    public long elapsedTime = -1;
	/** To call person info**/
    public Person person;
    /** rev updateTime**/
	public long updateTime;
	/**
	 * Call screen callback; updateActivity drops every event while this is unset.
	 */
	private IUpdateView iUpdateView;
    /**
     * Last media state fetched in the MEDIA_CHANGED branch of VoipCallStateReceiver, written under
     * callMutex.
     */
    public MediaState lastMediaState;
    
    /**
     * Holds the can_register_now flag, which marks a SIP registration in progress and makes
     * takeCall and the TAKE_CALL ack return early while it is true.
     */
    public PreferencesProviderWrapper prefProviderWrapper = new PreferencesProviderWrapper(GlobalData.globalContext);
    public PowerManager powerManager;
	/**
	 * Created in initSettingAndListener, acquired only for incoming calls in call(), and released
	 * in cancelOtherSetting.
	 */
	public PowerManager.WakeLock wakeLock;
	
	public VoipNotifications voipNotifications = new VoipNotifications();
    public VoipMediaManager mediaManager = new VoipMediaManager();
    /**
     * Beat threads: revBeatThread starts for incoming calls in call(), beatThread after an online
     * notice ack, and isRev is set when a check-online ack arrives.
     */
    private VoipBeatManager voipBeatManager = new VoipBeatManager();
    public VoipCallRecordManager voipCallRecordManager = new VoipCallRecordManager();
    public VoipCallManager voipCallManager = new VoipCallManager();
    public boolean useAutoDetectSpeaker = false;
	/**
	 * Static, so it outlives the singleton; created when null in initSettingAndListener and
	 * cancelled and nulled in cancelTimer.
	 */
	private static Timer quitTimer;
	
	/**
	 * Set by register under the instance lock and consumed by useRegistration, which clears it
	 * when it is used.
	 */
	public Boolean isRegister = false;
	/**
	 * Gates netChange, adjustVolume, checkVoipStateToHoldUp, rejectTempChat and the call-state
	 * receiver; while it is false the receiver only sends the screen TO_BACK.
	 */
	public boolean isCalling = false;
	public SipProfile account;
	/**
	 * SIP session passed to onTrigger for speaker, mute and hang-up actions; while it is null,
	 * holdUpSipCallSession falls back to delayQuit and managerSpeaker uses the local audio path.
	 */
	public SipCallSession callInfo;
	/**
	 * Refreshed from service.getCalls() under callMutex by the receiver; the answer action walks
	 * it to put other confirmed calls on hold.
	 */
	public SipCallSession[]  callsInfo = null;
	public Object callMutex = new Object();
	/**
	 * Replaced by a fresh session in getDataFromIntent, so state from an earlier call does not
	 * carry over.
	 */
	public VoipSession voipInfo = new VoipSession();
	/**
	 * Holds this object only weakly; cancelOtherSetting unregisters it and sets it to null, so a
	 * second cleanup skips the unregister.
	 */
	private BroadcastReceiver callStateReceiver = new VoipCallStateReceiver(this);
	/**
	 * Session id announced for an outgoing call by an online or offline notice ack. Outgoing acks
	 * match in isSameSession only against this value, so with the initial empty string an ack
	 * carrying sid "78" is dropped until a notice sets callRevSid to "78".
	 */
	public String callRevSid = "";
	private VoipQServerCommunication(){
		
	}
	/**
	 * Returns the live instance or builds a new one; after setInstanceNull the next call yields an
	 * object with fresh fields and managers.
	 */
	public static VoipQServerCommunication newInstance() {
		if (instance == null) {
			instance = new VoipQServerCommunication();
		}
		return instance;
	}
	public void setiUpdateView(IUpdateView iUpdateView) {
		this.iUpdateView = iUpdateView;
	}
	
	/**
	 * Order matters: getDataFromIntent must run first because initSettingAndListener and call()
	 * read type and the freeswitch values, and call() needs the wake lock that
	 * initSettingAndListener creates. initData runs on its own thread, so the person may still be
	 * null when UPDATE_VIEW is sent; UPDATE_HEAD_VIEW follows once the person has loaded.
	 */
	public void setIntent(Intent intent) {
		getDataFromIntent(intent);
		initSettingAndListener();
		initData();
		call();
        updateActivity(VoipConstant.UPDATE_VIEW);
		ring();
	}
	
	public void voipInviteSendSucc() {
		logger.info("voip single message send succ");
		
	}
	/**
	 * Waits 500 ms on a one-shot Timer, then shows a toast and ends the call through
	 * holdUpCall(-1) on the current singleton.
	 */
	public void voipInviteSendFail() {
		logger.info("voip single message send fail");
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// Cancelling inside the task ends the timer's thread after this single run.
				timer.cancel();
				AndroidUtil.showShortToastNotUi(R.string.voip_call_fail_try_again);
				newInstance().holdUpCall(-1);
			}
		}, 500);
		
	}
	
	/**
	 * Plays on its own thread: an incoming call rings and vibrates, while any other type,
	 * including null, plays the outgoing ring tone.
	 */
	private void ring() {
		new Thread() {
			
			@Override
			public void run() {
				if (type != null && "in_coming_type".equals(type)) {
					mediaManager.ringBossmailMusic();
		            mediaManager.vibrator(true);
					
				} else {
					mediaManager.voiceRingBossmailMusic(false);
				}
			};
		}.start();
	}
	
	/**
	 * Looks the callee up in PersonCache first and falls back to PersonDB; the person field is
	 * written from this background thread, and the head view is refreshed only when a person was
	 * found.
	 */
	private void initData() {
		new Thread() {
			
			@Override
			public void run() {
				PersonDB personDB = new PersonDB();
				person = PersonCache.getPersonById(toCall);
				if (person == null) {
					person = personDB.findPersonById(toCall);
				}
				if (person != null) {
					logger.error("init person from cache or db:"+person.toString());
					updateHeadPic();
				} else {
					logger.error("init person from cache or db:person not exist!");
				}
			}
		}.start();
		
	}
	
	private void updateHeadPic() {
		updateActivity(VoipConstant.UPDATE_HEAD_VIEW);
	}
	/**
	 * Incoming: arms a 60 s timeout, wakes the screen, marks the session INCOMING, records the
	 * call and starts the receive beat. Outgoing, including a null type: marks the session
	 * CALLING, records and sends the request on a background thread, then arms the same 60 s
	 * timeout.
	 */
	private void call() {
		if (type != null && "in_coming_type".equals(type)) {//来电
			voipCallManager.callTimeOut(60000);
			// The isHeld check keeps a repeated setup from acquiring a lock that is already held.
			if (wakeLock != null && !wakeLock.isHeld()) {
				wakeLock.acquire();
			}
			//修改状态
			voipInfo.setCallState(VoipSession.InvState.INCOMING);
			voipInfo.setOut(false);
			voipCallRecordManager.recordVoipForInCome(toCall, revSid, updateTime);
			voipBeatManager.revBeatThread(voipInfo, callInfo);
		} else {
			voipInfo.setCallState(VoipSession.InvState.CALLING);
			voipInfo.setOut(true);
			callWithRecord();
			voipCallManager.callTimeOut(60000);
		}
		
	}
	
	/**
	 * The chat record must exist before the request is sent; a null record ends the call through
	 * releaseResource, and an IOException while sending goes to voipInviteSendFail.
	 */
	private void callWithRecord() {
		new Thread() {
			
			@Override
			public void run() {
				BaseChatMessage chatMessage = voipCallRecordManager.recordVoipForOutCall(toCall);
				if (chatMessage == null) {
					AndroidUtil.showShortToastNotUi(GlobalData.globalContext, R.string.chat_person_is_not_exist);
					releaseResource();
				} else {
					try {
						VoipManager.getInstance().call(toCall, Short.parseShort("0"), "0.0.0.0", Short.parseShort("-1"), new IVoipMessageCallback(chatMessage));
					} catch (IOException e) {
						e.printStackTrace();
						voipInviteSendFail();
					}
				}
			}
		}.start();
		
	}
	
	
	/**
	 * Before confirmation the call is ended when the system network is gone or IS_ACCOUNT_ONLINE
	 * is nonzero. During an ongoing or confirmed call a change only notifies the screen with
	 * ONGOING_NET_FAILED or ONGOING_NET_SUCCESS and leaves the call up.
	 */
	public void netChange() {
		if (isCalling && voipInfo.isBeforeConfirmed()) {
			if (!ZzyUtil.isSystemNetAvailable(GlobalData.globalContext) || GlobalData.IS_ACCOUNT_ONLINE != 0) {
				holdUpCallFailNet();
				VoipDialog.callingFailNetDialog();
			}
		} else if ((callInfo != null && callInfo.isOngoing()) || voipInfo.getCallState() == VoipSession.InvState.CONFIRMED) {
			if (!ZzyUtil.isSystemNetAvailable(GlobalData.globalContext)) {
				logger.info("netChange():SystemNetUnAvailable 网络断开 ");
				updateActivity(VoipConstant.ONGOING_NET_FAILED);
			} else {
				logger.info("netChange():SystemNetUnAvailable 网络恢复 ");
				updateActivity(VoipConstant.ONGOING_NET_SUCCESS);
			}
		}
	}
	
	public void cancelCallTimeOut(){
		voipCallManager.cancelCallTimeOut();
	}
	
	/**
	 * The intent must carry extras, since getExtras is dereferenced directly. Missing keys read as
	 * a null type or zero numbers, and call(), ring() and isSameSession then treat the call as
	 * outgoing.
	 */
	private void getDataFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        type = bundle.getString("call_type_key");
        toCall = bundle.getLong("to_call_key");
        freeswitchIp = bundle.getLong("freeswitch_ip_key");
        freeswitchPort = bundle.getShort("freeswitch_port_key");
        revSid = bundle.getLong("rev_sid_key");
        mSidHigh = bundle.getLong("sid_hight_key");
        mSidLow = bundle.getLong("sid_low_key");
        updateTime = bundle.getLong("update_time");
        
        // The new session starts as CALLING with toCall as its id; call() changes the state for
        // incoming calls.
        voipInfo = new VoipSession();
        voipInfo.setCallState(VoipSession.InvState.CALLING);
        voipInfo.setCallId(toCall);
	}

	/**
	 * Installs this object as the UA-state, SIP-registration and connectivity callback, listens
	 * for three SIP service broadcasts, creates the wake lock and makes sure quitTimer exists.
	 * Incoming calls also start a SIP registration against the intent's freeswitch address right
	 * away, so it may finish before the user answers and takeCall can use it.
	 */
	private void initSettingAndListener() {
		// Clearing first stops a flag left over from an earlier call from making takeCall or the
		// TAKE_CALL ack return early.
		prefProviderWrapper.setPreferenceBooleanValue("can_register_now", false);
		UAStateReceiver.setiCall(this);
		SipService.setiRegisterCallback(this);
		ConnectionChangeReceiver.setNetChangeCallBack(this);
		// One receiver object is registered for all three actions, so the single
		// unregisterReceiver in cancelOtherSetting removes all three registrations.
		GlobalData.globalContext.registerReceiver(callStateReceiver, new IntentFilter("com.ixvitro.bossmailQ.csipsimple.service.CALL_CHANGED"));
    	
		GlobalData.globalContext.registerReceiver(callStateReceiver, new IntentFilter("com.ixvitro.bossmailQ.csipsimple.service.MEDIA_CHANGED"));
    	
		GlobalData.globalContext.registerReceiver(callStateReceiver, new IntentFilter("com.ixvitro.bossmailQ.csipsimple.service.SHOW_SAS"));
		powerManager = (PowerManager) GlobalData.globalContext.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(
                           PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                           | PowerManager.ACQUIRE_CAUSES_WAKEUP
                           | PowerManager.ON_AFTER_RELEASE,
                           "com.ixvitro.bossmailQ.csipsimple.onIncomingCall");
		// Not reference counted, so the one release in cancelOtherSetting drops the lock however
		// often call() acquired it.
		wakeLock.setReferenceCounted(false);
		if (quitTimer == null) {
            quitTimer = new Timer("Quit-timer");
        }
		if (type != null && type.trim().equals("in_coming_type")) {
			// Marks the registration as in progress; register clears the flag again when the
			// result arrives.
			prefProviderWrapper.setPreferenceBooleanValue("can_register_now", true);
			new Thread(){
	            @Override
	            public void run() {
	                // account is written from this thread and read later by useRegistration and
	                // takeCall.
	                account = VoipAccountUtils.registerSipAccount(GlobalData.globalContext,Ip2Number.long2ip(freeswitchIp), String.valueOf(freeswitchPort), GlobalData.currentAccount.getMD5Password());
	            }
	        }.start();
		}
	}

	/**
	 * The first switch rejects a null call or call id -1 for the actions listed there; the other
	 * actions skip that check. Then the action is dropped quietly when no SIP service is bound,
	 * and a RemoteException from the service is only logged.
	 */
	@Override
	public void onTrigger(int action, SipCallSession call) {
		switch (action) {
		case 2:
		case 4:
		case 3:
		case 1:
		case 11:
		case 12:
		case 17:
		case 18:
		case 19:
		case 15:
		case 16:
		case 20:
		case 21: {
			if (call == null) {
				logger.error("Try to do an action on a null call !!!");
				return;
			} else if (call.getCallId() == -1) {
				logger.error("Try to do an action on an invalid call !!!");
				return;
			}
			break;
		}
		default:
			break;
		}
		ISipService service = VoipAudioModel.getInstance().getServiceVoiping();
		if (service == null) {
			return;
		}
		try {
			 switch (action) {
	            // Actions 1 and 4 both hang up with code 0; holdUpSipCallSession chooses 4 for an
	            // unanswered incoming call and 1 otherwise.
	            case 1:
	            case 4: {
                    logger.info("terminate call " + call.getCallId());
                    if (service != null) {
                        service.hangup(call.getCallId(), 0);
                    }
                    break;
				}
	            // If currently in pause we put it back in play
	            case 12: {
	                if (service != null) {
                        // Toggles: a call on local hold or with no media is re-invited, and any
                        // other call is put on hold.
                        if (call.getMediaStatus() == SipCallSession.MediaState.LOCAL_HOLD
                                || call.getMediaStatus() == SipCallSession.MediaState.NONE) {
                            service.reinvite(call.getCallId(), true);
                        } else {
                            service.hold(call.getCallId());
                        }
                    }
                    break;
	            }
	                
	            // Answers with code 200. When the call had not been confirmed yet, every other
	            // confirmed call that is not already held locally is put on hold, so only the
	            // answered call stays active.
	            case 2: {
	                if (service != null) {
	                    logger.info("Answer call " + call.getCallId());
	                    boolean needToHold = call.isBeforeConfirmed();
	                    service.answer(call.getCallId(), 200);
	                    if (needToHold && callsInfo != null) {
	                        for (SipCallSession otherCall : callsInfo) {
	                            if (otherCall.getCallState() == SipCallSession.InvState.CONFIRMED) {
	                                if (!otherCall.isLocalHeld()) {
	                                    if(otherCall.getCallId() != call.getCallId()) {
	                                        logger.error("Hold other call " + otherCall.getCallId() );
	                                        service.hold(otherCall.getCallId());
	                                    }
	                                }
	                            }
	                        }
	                    }
	                }
	                break;
	            }
	            case 3: {
	                    // Rejects by hanging up with code 486.
	                    service.hangup(call.getCallId(), 486);
	                	break;
	            }
	            
	            case 5:
	            case 6: {
	                if (service != null) {
	                    // Action 5 mutes the microphone and action 6 unmutes it.
	                    service.setMicrophoneMute(action == 5 ? true : false);
	                }
	                
	                break;
	            }
	            case 9:
	            case 10: {
	                if (service != null) {
	                    logger.info("Manually switch to speaker");
	                    // A manual choice (9 turns the speaker on, 10 turns it off) switches off
	                    // automatic speaker detection.
	                    useAutoDetectSpeaker = false;
	                	service.setSpeakerphoneOn(action == 9 ? true : false);
	                }
	                break;
	            }
	            
	            case 22: {
	                    // Action 22 marks the ZRTP SAS as verified and action 23 revokes it.
	                    service.zrtpSASVerified(call.getCallId());
	                    break;
	                
	            }
	            case 23: {
	                    service.zrtpSASRevoke(call.getCallId());
	                    break;
	                
	            }
	            
				default:
					break;
			}
		} catch (RemoteException e) {
            logger.error("Was not able to call service method", e);
        }
	}
	
	/**
	 * Only single-media acks are handled; any other message type is ignored.
	 */
	public void receive(AbsRecvMessage recvMessage) {
		if (recvMessage instanceof SMessageSingleMediaAckRecv) {
			SMessageSingleMediaAckRecv singleMsgAckRecv = (SMessageSingleMediaAckRecv) recvMessage;
			logger.info("receive(SMessage sMessage):"+singleMsgAckRecv.toString());
			managerSingleMediaAck(singleMsgAckRecv);
		}
	}
	
	public void cancelBeatThread(){
		voipBeatManager.cancelBeatThread();
	}
	/**
	 * Dispatches on the ack code and returns at the end of each branch, so at most one branch runs
	 * and an unmatched code does nothing. Most branches first drop acks from another session
	 * through isSameSession; the online, offline, check-online and authorization branches do not
	 * check.
	 */
	public void managerSingleMediaAck(SMessageSingleMediaAckRecv singleMsgAckRecv){
		
		// The ack's address, port and session ids are turned into strings for logging, session
		// matching and registration.
		long mAck = singleMsgAckRecv.mAck;
		//对方和服务器交互时的IP和端口数据
		String _recIp = Ip2Number.long2ip(singleMsgAckRecv.mIp);
		String _revPort = String.valueOf(singleMsgAckRecv.mPort);
		String _recSid = String.valueOf(singleMsgAckRecv.revSid);
		String _mSidHigh = String.valueOf(singleMsgAckRecv.mSidHigh);
		String _mSidLow = String.valueOf(singleMsgAckRecv.mSidLow);
		//当前单聊或离线单聊被对方接受，进入接听状态...
		//被对方接听后释放资源,重连对方的freeswitch、正确处理逻辑，防止被对方忽略，明白对方进入那种状态
		if(mAck == VoipCallUtils.TAKE_CALL){//这个状态给主叫用
			logger.info("mAck=1:he is takeCall()..."+revSid+":"+callRevSid+"=="+_recSid);
			if(!isSameSession(_recSid)){
				return;
			}
			// Stops the ring and the timeout and moves to CONNECTING. With a registration already
			// done, the SIP call is placed to "0" plus toCall, so callee 12345 is dialed as
			// "012345"; otherwise a registration is started against the peer's address from the
			// ack, and register places the call once it succeeds.
			cancelMedia();
			cancelCallTimeOut();
			
			voipInfo.setCallState(VoipSession.InvState.CONNECTING);
			if (useRegistration()) {
				logger.info("he is take(),and we has registered：");
				VoipCallUtils.placeCall(GlobalData.globalContext,VoipAudioModel.getInstance().getCallService(), account, "0"+String.valueOf(toCall), null);
			} else {
				// A registration already in progress returns before updateCallRecord; register
				// handles the outcome.
				if (prefProviderWrapper.getPreferenceBooleanValue("can_register_now", false)) {
					logger.info("he is take(),and we register  now but he is register now：");
					return;
				}
				logger.info("he is take(),and we register  now：");
				prefProviderWrapper.setPreferenceBooleanValue("can_register_now", true);
				account = VoipAccountUtils.registerSipAccount(GlobalData.globalContext,_recIp, _revPort, GlobalData.currentAccount.getMD5Password());
			}
			// Reached only after the call was placed or a registration was started.
			VoipAudioModel.getInstance().updateCallRecord(false,0, -1,0);
			return;
		}
		
		if(mAck == VoipCallUtils.REJECT_CALL){//这个状态给主叫用
			logger.info("mAck=2:he is reject..."+revSid+":"+callRevSid+"=="+_recSid);
			if(!isSameSession(_recSid)){
				return;
			}
			voipInfo.setCallState(VoipSession.InvState.DISCONNECTED);
			cancelMedia();
			cancelCallTimeOut();
			cancelBeatThread();
			voipCallRecordManager.finishCall(true,false, 0,-1, 3, toCall, revSid, updateTime ,false,false);
			return;
		}
		
		if(mAck == VoipCallUtils.CANCEL_CALL){//这个状态给被叫用
			logger.info("mAck=3:he is cancel..."+revSid+":"+callRevSid+"=="+_recSid);
			if(!isSameSession(_recSid)){
				return;
			}
			voipInfo.setCallState(VoipSession.InvState.DISCONNECTED);
			cancelMedia();
			cancelCallTimeOut();
			cancelBeatThread();
			voipCallRecordManager.finishCall(true,false, 0,-1, 1, toCall, revSid, updateTime ,false,false);
			return;
		}
		
		if(mAck == VoipCallUtils.TERMINATE_CALL){
			logger.info("mAck=4:he is terminate..."+revSid+":"+callRevSid+"=="+_recSid);
			if(!isSameSession(_recSid)){
				return;
			}
			// holdUpCall picks a cancel or terminate reply from the current state.
			holdUpCall(-1);
			return;
		}
		
		//当前单聊或离线单聊被对方接受，但是发送失败，此时直接返回时间给用户试图重连
		if(mAck == VoipCallUtils.INVITE_CALL_FAIL){
			logger.info("mAck=5:he is invite call fail..."+revSid+callRevSid+"=="+_recSid);
			if(!isSameSession(_recSid)){
				return;
			}
			// The call is ended first, then the dialog for the callee is shown.
			holdUpCall(-1);
			VoipDialog.callingBuyDialog(toCall);
			return;
		}
		
		//被对方通知单聊被挂起，这里主要用于该电话占用自己终端的电话
		if(mAck == VoipCallUtils.INVITE_CALL_AUTO_CANCEL){//这个状态给被叫用
			logger.info("mAck=6:he is invite auto cancel..."+revSid+":"+callRevSid+"=="+_recSid);
			if(!isSameSession(_recSid)){
				return;
			}
			cancelMedia();
			cancelCallTimeOut();
			cancelBeatThread();
			voipInfo.setCallState(VoipSession.InvState.DISCONNECTED);
			voipCallRecordManager.finishCall(true,false, 0,-1, 1, toCall, revSid, updateTime,false,false);
			return;
		}
		
		if (mAck == VoipCallUtils.REGISTER_VOIP_FAIL) {
			logger.info("mAck=8:he is register voip fail..."+revSid+callRevSid+"=="+_recSid);
			if(!isSameSession(_recSid)){
				return;
			}
			cancelMedia();
			cancelCallTimeOut();
			cancelBeatThread();
			// The toast text is the callee number followed by the registration-failure message.
			AndroidUtil.showShortToastNotUi(toCall + GlobalData.globalContext.getString(R.string.voip_register_fail));
			voipInfo.setCallState(VoipSession.InvState.DISCONNECTED);
			updateActivity(VoipConstant.UPDATE_VIEW);
			voipCallRecordManager.finishCall(true, true, 0,-1, 2, toCall, revSid, updateTime,false,false);
			return;
		}
		
		if (mAck == VoipCallUtils.PC_MOBILE_ONLINE_OPERA_NOTICE) {
			logger.info("mAck=21:he is PC_MOBILE_ONLINE_OPERA_NOTICE..."+revSid+":"+callRevSid+"=="+_recSid);
			if(!isSameSession(_recSid)){
				return;
			}
			cancelMedia();
			cancelCallTimeOut();
			cancelBeatThread();
			voipInfo.setCallState(VoipSession.InvState.DISCONNECTED);
			updateActivity(VoipConstant.UPDATE_VIEW);
			// The ack is stored on the model and cleared again at once while isCalling is true, so
			// it remains only when no call is active.
			VoipAudioModel.getInstance().singleMediaAckRecv = singleMsgAckRecv;
			if (newInstance().isCalling) {
				VoipAudioModel.getInstance().singleMediaAckRecv = null;
			}
			voipCallRecordManager.finishCall(true, true, 0,-1, 2, toCall, revSid, updateTime,false,false);
			return;
		}
		
		//被对方注册失败用来作通话失败处理
		if(mAck == VoipCallUtils.CALL_VOIP_FAIL){
			logger.info("mAck=7:he is call voip fail..."+revSid+callRevSid+"=="+_recSid);
			if(!isSameSession(_recSid)){
				return;
			}
			cancelMedia();
			cancelCallTimeOut();
			cancelBeatThread();
			AndroidUtil.showShortToastNotUi(GlobalData.globalContext.getString(R.string.voip_call_fail));
			voipInfo.setCallState(VoipSession.InvState.DISCONNECTED);
			updateActivity(VoipConstant.UPDATE_VIEW);
			// Finishes with the current time as end time and restarts the SIP service.
			voipCallRecordManager.finishCall(true, true, -1,System.currentTimeMillis(), 4, toCall, revSid, updateTime,true,true);
			VoipServiceUtils.reStartSipService();
			return;
		}
		
		if(mAck == VoipCallUtils.OTHER_ONLINE_NOTICE){
			logger.info("mAck=22:he is online..."+"revSid="+revSid+"=callRevSid:"+callRevSid+"=recSid="+_recSid+"mIp:"+_recIp);
			//数据重新赋值
			callRevSid = _recSid;
			mSidHigh = Long.valueOf(_mSidHigh);
			mSidLow = Long.valueOf(_mSidLow);
			try {
				// If the text cannot be parsed, the exception is printed and freeswitchIp keeps
				// its previous value.
				freeswitchIp = Ip2Number.ip2long(_recIp);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			freeswitchPort = Short.valueOf(_revPort);
			
			//自动注册第二次freeswitch账号，依据报文
			prefProviderWrapper.setPreferenceBooleanValue("can_register_now", true);
			// Unlike the incoming setup, this registration runs on the thread that delivered the
			// ack, and the beat thread starts only after it returns.
			account = VoipAccountUtils.registerSipAccount(GlobalData.globalContext,Ip2Number.long2ip(freeswitchIp), String.valueOf(freeswitchPort), GlobalData.currentAccount.getMD5Password());
			voipBeatManager.beatThread(voipInfo,callInfo);
			return;
		}
		
		if(mAck == VoipCallUtils.OTHER_NOT_ONLINE_NOTICE){
			logger.info("mAck=23:he is not online..."+"revSid="+revSid+"=callRevSid:"+callRevSid+"=recSid="+_recSid+"mIp:"+_recIp);
			//数据重新赋值
			callRevSid = _recSid;
			mSidHigh = Long.valueOf(_mSidHigh);
			mSidLow = Long.valueOf(_mSidLow);
			try {
				freeswitchIp = Ip2Number.ip2long(_recIp);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			freeswitchPort = Short.valueOf(_revPort);
			cancelMedia();
			cancelCallTimeOut();
			cancelBeatThread();
			VoipDialog.otherNotLineForDialog(toCall);
			
			return;
		}
		
		if(mAck == VoipCallUtils.CHECK_OTHER_ONLINE_STATE){
			logger.info("对方在线:"+mAck+"is incoming?"+type);
			// Only the incoming side answers the check with a request built from the intent's
			// session and freeswitch values.
			voipBeatManager.isRev = true;
			
			if (type != null && "in_coming_type".equals(type)) {
				try {
					VoipManager.getInstance().sendRequet(mSidHigh, mSidLow, toCall, Short.valueOf("0"), Long.valueOf("30"), freeswitchIp, freeswitchPort);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return;
		}
		
		if (mAck == VoipVideoCallUtils.OTHER_NOT_VOIP_AUTH) {//未注册voip权限
			logger.info("mAck=41:he has not voip auth..."+revSid+callRevSid+"=="+_recSid);
			// Shows the authorization tip and ends the call without a session check.
			VoipDialog.showAuthTipVoip();
			cancelMedia();
			cancelCallTimeOut();
			cancelBeatThread();
			voipInfo.setCallState(VoipSession.InvState.DISCONNECTED);
			updateActivity(VoipConstant.UPDATE_VIEW);
			voipCallRecordManager.finishCall(true, false, 0,-1, 2, toCall, revSid, updateTime,false,false);
			return;
		}
	}
	
	/**
	 * Incoming calls compare against revSid from the intent and all other calls against
	 * callRevSid. With revSid 77, an ack with sid "77" passes and "78" is dropped; a null
	 * callRevSid lets every ack pass.
	 */
	private boolean isSameSession(String _recSid) {
		if (type != null && "in_coming_type".equals(type.trim())) {
			if (!String.valueOf(revSid).equals(String.valueOf(_recSid))) {
				return false;
			}
		} else {
			if (callRevSid != null && !callRevSid.equals(String.valueOf(_recSid))) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Forwards the event on the calling thread, which may be a background thread such as the one
	 * in initData.
	 */
	public void updateActivity(int event) {
		if (iUpdateView != null) {
			logger.debug("updateActivity():"+event);
			iUpdateView.updateViewByType(event);
		}
	}
	/**
	 * Stops the timers and media, unhooks receivers and callbacks, releases the wake lock, unbinds
	 * the SIP service, tells the screen TO_BACK and clears the singleton last. When run from
	 * QuitTimerTask, cancelTimer cancels the quit timer from inside its own task, which Timer
	 * allows; the running task still completes.
	 */
	public void releaseResource() {
		logger.info("releaseResource()");
		cancelCallTimeOut();
		cancelTimer();
		cancelMedia();
		cancelOtherSetting();
		cancelConn();
		updateActivity(VoipConstant.TO_BACK);
		setInstanceNull();
		
	}
	
	public void setInstanceNull() {
		instance = null;
	}
	
	/**
	 * Schedules releaseResource after 3000 ms on the shared timer. Once cancelTimer has set
	 * quitTimer to null, resources are released at once instead.
	 */
	public void delayQuit() {
		if (quitTimer != null) {
			logger.error("Voip:delayQuit after 3000");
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
		// Both the flag and an account are needed; a set flag with a null account returns false
		// and leaves the flag set.
		boolean registered = isRegister && account != null;
		if (registered) {
			isRegister = false;
		}
		return registered;
	}

	//接话
	public void takeCall() {
		// Stops the ring and the timeout and shows CONNECTING. With a finished registration the
		// TAKE_CALL reply goes to the server now; otherwise a registration is started and register
		// sends TAKE_CALL on success unless voipInfo's state makes it skip. A registration already
		// in progress returns before the 30 s timeout is armed.
		logger.info("takeCall()");
		cancelMedia();
		cancelCallTimeOut();
		
		voipInfo.setCallState(VoipSession.InvState.CONNECTING);
		updateActivity(VoipConstant.UPDATE_VIEW);
		if (useRegistration()) {
			logger.info("we  has registered  before takeCall()：");
			VoipCallUtils.replyCall(VoipManager.getInstance(), mSidHigh, mSidLow, toCall,
					Short.valueOf("0"), VoipCallUtils.TAKE_CALL, freeswitchIp, freeswitchPort);
		} else {
			if (prefProviderWrapper.getPreferenceBooleanValue("can_register_now", false)) {
				logger.info("we  take(),and we register now but he is register now：");
				return;
			}
			logger.info("we  register now when we takeCall()：");
			prefProviderWrapper.setPreferenceBooleanValue("can_register_now", true);
			account = VoipAccountUtils.registerSipAccount(GlobalData.globalContext,Ip2Number.long2ip(freeswitchIp), String.valueOf(freeswitchPort), GlobalData.currentAccount.getMD5Password());
		}
		// Restarts the timeout with 30 s for the connecting phase.
		voipCallManager.callTimeOut(30000);
	}
	//拒话
	public void rejectCall() {
		// Stops the ring and sends REJECT_CALL before marking the session disconnected and
		// recording the call as ended.
		logger.info("rejectCall()");
		cancelMedia();
		//这里目的，给服务器回复了就不用回一次了，这里服务器会断开主被叫两段的心跳，并告知主被
		VoipCallUtils.replyCall(VoipManager.getInstance(), mSidHigh, mSidLow, toCall,
				Short.valueOf("0"), VoipCallUtils.REJECT_CALL, freeswitchIp, freeswitchPort);
		voipInfo.setCallState(VoipSession.InvState.DISCONNECTED);
		updateActivity(VoipConstant.UPDATE_VIEW);
		voipCallRecordManager.finishCall(true,true, 0,-1, 3, toCall, revSid, updateTime,false,false);
	}
	
	public void holdUpCallFailNet() {
		// Stops media, timeout, beat and notification, then acts on state: before confirmation
		// while calling it sends CANCEL_CALL, after confirmation it hangs up the SIP session and
		// sends TERMINATE_CALL, and in any other state it only schedules delayQuit.
		logger.info("holdUpCallFailNet()");
		cancelMedia();
		cancelCallTimeOut();
		cancelBeatThread();
		cancelNotification();
		if (isCalling && voipInfo.isBeforeConfirmed()) {//拒话
			VoipCallUtils.replyCall(VoipManager.getInstance(), mSidHigh, mSidLow, toCall,
					Short.valueOf("0"), VoipCallUtils.CANCEL_CALL, freeswitchIp, freeswitchPort);
			voipInfo.setCallState(VoipSession.InvState.DISCONNECTED);
			// The first record flag is true for outgoing calls and false for incoming ones; a null
			// type takes the incoming branch here.
			if (type != null && !"in_coming_type".equals(type.trim())) {
				voipCallRecordManager.finishCallForFailToNet(true, true, 0,-1, 2, toCall, revSid, updateTime);
			} else {
				voipCallRecordManager.finishCallForFailToNet(false, true, 0,-1, 2, toCall, revSid, updateTime);
			}
		} else if (voipInfo.getCallState() == VoipSession.InvState.CONFIRMED) {//挂断
			voipInfo.setCallState(VoipSession.InvState.DISCONNECTED);
			updateActivity(VoipConstant.UPDATE_VIEW);
			holdUpSipCallSession();
			//这里目的，给服务器回复了就不用回一次了，这里服务器会断开主被叫两段的心跳，并告知主被
			VoipCallUtils.replyCall(VoipManager.getInstance(), mSidHigh, mSidLow, toCall,
					Short.valueOf("0"), VoipCallUtils.TERMINATE_CALL, freeswitchIp, freeswitchPort);
			voipCallRecordManager.finishCallForFailToNet(true, true, -1,System.currentTimeMillis(), 4, toCall, revSid, updateTime);
		} else {
			delayQuit();
		} 
	}
	
	
	//请调用者自行判断业务逻辑先后
	public void holdUpCall(int which) {
		// Unregisters the SIP account first, then stops media, timeout, beat and notification.
		// which is passed to the record as the end reason, and -1 selects 2:
		// checkVoipStateToHoldUp(5) records 5, while holdUpCall(-1) records 2.
		logger.info("holdUpCall()");
		
		VoipAccountUtils.unRegister(GlobalData.globalContext);

		cancelMedia();
		cancelCallTimeOut();
		cancelBeatThread();
		cancelNotification();
		
		if (voipInfo.isBeforeConfirmed()) {//拒话
			VoipCallUtils.replyCall(VoipManager.getInstance(), mSidHigh, mSidLow, toCall,
					Short.valueOf("0"), VoipCallUtils.CANCEL_CALL, freeswitchIp, freeswitchPort);
			voipInfo.setCallState(VoipSession.InvState.DISCONNECTED);
			voipCallRecordManager.finishCall(true,true, 0,-1, which != -1 ? which : 2, toCall, revSid, updateTime,false,false);
		} else if (voipInfo.getCallState() == VoipSession.InvState.CONFIRMED) {//挂断
			// The SIP session is hung up before the server gets TERMINATE_CALL; with no SIP
			// session this also schedules delayQuit.
			holdUpSipCallSession();
			voipInfo.setCallState(VoipSession.InvState.DISCONNECTED);
			updateActivity(VoipConstant.UPDATE_VIEW);
			//这里目的，给服务器回复了就不用回一次了，这里服务器会断开主被叫两段的心跳，并告知主被
			VoipCallUtils.replyCall(VoipManager.getInstance(), mSidHigh, mSidLow, toCall,
					Short.valueOf("0"), VoipCallUtils.TERMINATE_CALL, freeswitchIp, freeswitchPort);
			voipCallRecordManager.finishCall(true, true, -1,System.currentTimeMillis(), 4, toCall, revSid, updateTime,true,true);
		} else {
			delayQuit();
		}
	}
	
	public void rejectTempChat() {
		// When no call is active the screen is only sent back.
		if (!isCalling) {
			updateActivity(VoipConstant.TO_BACK);
			return;
		}
		VoipAudioModel.getInstance().setRejectTempChat(false);
		voipInfo.setCallState(VoipSession.InvState.DISCONNECTED);
		updateActivity(VoipConstant.UPDATE_VIEW);
		logger.info("rejectTempChat():he reject temp chat");
		voipCallRecordManager.finishCall(true, true, 0,0, 2, toCall, revSid, updateTime,false,false);
	}
	
	public void holdUpCallNotRegister() {
		// Called from register when this side's registration fails; it hangs up the SIP session,
		// tells the server with REGISTER_VOIP_FAIL, records the end and restarts the SIP service.
		logger.info("holdUpCallNotRegister()");
		holdUpSipCallSession();
		cancelNotification();
		AndroidUtil.showShortToastNotUi(GlobalData.globalContext,R.string.voip_register_fail);
		VoipCallUtils.replyCall(VoipManager.getInstance(), mSidHigh, mSidLow, toCall,
				Short.valueOf("0"), VoipCallUtils.REGISTER_VOIP_FAIL, freeswitchIp, freeswitchPort);
		voipInfo.setCallState(VoipSession.InvState.DISCONNECTED);
		updateActivity(VoipConstant.UPDATE_VIEW);
		voipCallRecordManager.finishCall(true, false, 0,-1, 2, toCall, revSid, updateTime,true,true);
		VoipServiceUtils.reStartSipService();
	}
	
	private void holdUpSipCallSession() {
		cancelNotification();
		// An unanswered incoming session goes through action 4 and any other session through
		// action 1; both hang up with code 0. Without a session only delayQuit runs.
		if (null != callInfo) {
			if (callInfo.isBeforeConfirmed() && callInfo.isIncoming()) {// 还没有接通，返回，其他为挂断
				onTrigger(4, callInfo);
			} else {
				onTrigger(1, callInfo);
			}
		} else {
			delayQuit();
		}
	}
	
	public void holdUpCallError() {
		// Called from setSipCallSession on a failure status; it hangs up, sends CALL_VOIP_FAIL,
		// records the current time as end and restarts the SIP service.
		logger.info("holdUpCallError()");
		cancelNotification();
		holdUpSipCallSession();
		AndroidUtil.showShortToastNotUi(GlobalData.globalContext, R.string.voip_call_fail);
		VoipCallUtils.replyCall(VoipManager.getInstance(), mSidHigh, mSidLow, toCall,
				Short.valueOf("0"), VoipCallUtils.CALL_VOIP_FAIL, freeswitchIp, freeswitchPort);
		voipInfo.setCallState(VoipSession.InvState.DISCONNECTED);
		updateActivity(VoipConstant.UPDATE_VIEW);
		voipCallRecordManager.finishCall(true, true, -1,System.currentTimeMillis(), 4, toCall, revSid, updateTime,true,true);
		VoipServiceUtils.reStartSipService();
	}
	
	public void checkVoipStateToHoldUp(int which) {
		// Ends the call only while one is active, passing which as the end reason.
		if (isCalling) {
            holdUpCall(which);
        }
	}
	
	/** 扬声器 **/
    public void managerSpeaker(View v) {
    	// The view's tag holds the current state as the true_tag or false_tag string; any other
    	// tag, including null, counts as off, so the first tap turns the speaker on. Before
    	// confirmation, or with no SIP session, the speaker is switched through mediaManager;
    	// otherwise it goes through the SIP service with actions 9 and 10.
    	String tag = (String) v.getTag();
    	if ((isCalling && voipInfo.isBeforeConfirmed()) || callInfo == null) {
            //通过audiomangage
            if (GlobalData.globalContext.getResources().getString(R.string.true_tag).equals(tag)) {
            	mediaManager.closeSpeaker();
            	v.setTag(GlobalData.globalContext.getResources().getString(R.string.false_tag));
            	VoipAudioModel.getInstance().setSpeakerOpen(false);
            } else {
            	mediaManager.openSpeaker();
            	v.setTag(GlobalData.globalContext.getResources().getString(R.string.true_tag));
            	VoipAudioModel.getInstance().setSpeakerOpen(true);
            }
		} else {
			if (GlobalData.globalContext.getResources().getString(R.string.true_tag).equals(tag)) {
				onTrigger(10, callInfo);
				v.setTag(GlobalData.globalContext.getResources().getString(R.string.false_tag));
				VoipAudioModel.getInstance().setSpeakerOpen(false);
			} else {
				onTrigger(9, callInfo);
				v.setTag(GlobalData.globalContext.getResources().getString(R.string.true_tag));
				VoipAudioModel.getInstance().setSpeakerOpen(true);
			}
		}
    }
    /** 静音 **/
    public void switchMute(View v){
    	// Uses the same tag scheme as managerSpeaker. Unmuting clears the local microphone mute as
    	// well as the SIP mute, while muting goes only through the SIP service. If no SIP service
    	// is bound, onTrigger does nothing but the tag and the model flag still flip.
    	String tag = (String) v.getTag();
    	if (GlobalData.globalContext.getResources().getString(R.string.true_tag).equals(tag)) {
    		v.setTag(GlobalData.globalContext.getResources().getString(R.string.false_tag));
    		mediaManager.setMicrophoneMute(false);
    		onTrigger(6, callInfo);
    		VoipAudioModel.getInstance().setMuteOpen(false);
		} else {
			onTrigger(5, callInfo);
			v.setTag(GlobalData.globalContext.getResources().getString(R.string.true_tag));
			VoipAudioModel.getInstance().setMuteOpen(true);
		}
    }
    /** adjust Volume **/
    public void adjustVolume(int direction) {
    	// Before confirmation an outgoing call adjusts the voice-call stream and an incoming one
    	// the music stream; after confirmation the voice-call stream is always used.
    	AudioManager audioManager = (AudioManager) GlobalData.globalContext.getSystemService(Context.AUDIO_SERVICE);
    	if (isCalling && voipInfo.isBeforeConfirmed()) {
			if (voipInfo.isOut()) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			} else {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			}
		} else {
			audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		}
	}
	
	private void cancelNotification() {
		VoipNotifications.cancelNotification();
	}
	
	/**
	 * Clears the notification, releases the wake lock, unregisters the call-state receiver,
	 * removes this object from the static SIP and connectivity hooks, and resets the model's
	 * speaker, mute and temp-chat flags.
	 */
	private void cancelOtherSetting() {
		cancelNotification();

		if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
		try {
			// The IllegalArgumentException that unregisterReceiver throws for a receiver that is
			// not registered is caught and logged, so cleanup goes on.
			if (callStateReceiver != null) {
				GlobalData.globalContext.unregisterReceiver(callStateReceiver);
				callStateReceiver = null;
			}
        } catch (IllegalArgumentException e) {
            // That's the case if not registered
        	logger.error("That's the case if not registered",e);
        }
		UAStateReceiver.setiCall(null);
		SipService.setiRegisterCallback(null);
		ConnectionChangeReceiver.setNetChangeCallBack(null);
		VoipAudioModel.getInstance().setSpeakerOpen(false);
		VoipAudioModel.getInstance().setMuteOpen(false);
		VoipAudioModel.getInstance().setRejectTempChat(false);
	}
	
	public void cancelMedia() {//在takeCall()中也要停止所有媒体播放流音频数据,还有在其他地方调用
		// Incoming calls stop the ring and vibration, and any other type closes the outgoing ring
		// tone; the media manager is released in both cases.
		if (type != null && type.trim().equals("in_coming_type")) {
            mediaManager.stopRing();
            mediaManager.stopVibrator();
		} else {
			mediaManager.closeVoiceRing();
		}
		mediaManager.release();
	}
	
	private void cancelConn() {
		VoipAudioModel.getInstance().unbindVoipingService();
	}
	
	/**
	 * Nulling the timer makes a later delayQuit release at once; initSettingAndListener creates a
	 * new timer for the next call.
	 */
	private void cancelTimer() {
		if (quitTimer != null) {
            quitTimer.cancel();
            quitTimer.purge();
            quitTimer = null;
        }
		cancelBeatThread();
		cancelCallTimeOut();
	}
	
	/**
	 * Static nested class holding the communication object weakly, so the registered receiver does
	 * not keep it strongly reachable.
	 */
	private static class VoipCallStateReceiver extends BroadcastReceiver{
		
		Logger logger = Logger.getLogger("");
		WeakReference<VoipQServerCommunication> voipsReference;
		
		public VoipCallStateReceiver(VoipQServerCommunication voipServer) {
			this.voipsReference = new WeakReference<VoipQServerCommunication>(voipServer);
		}
		
		@Override
        public void onReceive(Context context, Intent intent) {
			// Does nothing without a bound SIP service, and while no call is active it only sends
			// the screen back.
			ISipService service = VoipAudioModel.getInstance().getServiceVoiping();
			if (service == null) {
				return;
			}
			VoipQServerCommunication server = voipsReference.get();
			if (!server.isCalling) {
				server.updateActivity(VoipConstant.TO_BACK);
				return;
			}
			String action = intent.getAction();
			if (action.equals("com.ixvitro.bossmailQ.csipsimple.service.CALL_CHANGED")) {
				logger.error("SipManager.ACTION_SIP_CALL_CHANGED:");
				if (service != null) {
					
						 synchronized (server.callMutex) {
							
							try {
						         // The call list is refreshed under callMutex, the lock the
						         // MEDIA_CHANGED branch also takes; a RemoteException leaves the
						         // previous list in place.
						         server.callsInfo = service.getCalls();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
				         // Once the session has ended, each call change schedules a delayed quit.
				         if (server.voipInfo.isAfterEnded()) {
				         	logger.error("receiver SipManager.ACTION_SIP_CALL_CHANGED holdup");
				         	server.delayQuit();
				         }
					}
				}
			} else if (action.equals("com.ixvitro.bossmailQ.csipsimple.service.MEDIA_CHANGED")) {
				if (service != null) {
					try {
						final MediaState lMediaState = service.getCurrentMediaState();
						Log.d("VoipService:", "Media update ...." + lMediaState.isSpeakerphoneOn);
						synchronized (server.callMutex) {
							// A new state is stored only when it differs from the last one.
							if (!lMediaState.equals(server.lastMediaState)) {
								server.lastMediaState = lMediaState;
							}
						}
					} catch (RemoteException e) {
						Log.e("VoipService:", "Can't get the media state ", e);
					}
				}
			} else if (action.equals("com.ixvitro.bossmailQ.csipsimple.service.SHOW_SAS")) {
				SipCallSession call = intent.getParcelableExtra("call_info");
			}
			
		}
	}
	@Override
	public void setSipCallSession(SipCallSession call) {
		// Acts only once the call is confirmed, locally or in SIP. The status code is checked by
		// its first digit: 486 gives "486", which starts with "4" and ends the call through
		// holdUpCallError, while 200 is ignored.
		if (voipInfo.getCallState() == VoipSession.InvState.CONFIRMED || call.getCallState() == SipCallSession.InvState.CONFIRMED) {
			String statusCode = String.valueOf(call.getLastStatusCode());//返回所有为4,5,6类型的均为失败处理
			logger.debug("setSipCallSession():通话返回:"+statusCode+"/"+call.getLastStatusComment());
			if (statusCode.startsWith("4") || statusCode.startsWith("5") ||statusCode.startsWith("6")) {
				holdUpCallError();
				logger.debug("setSipCallSession():通话/呼叫失败:"+statusCode+"/"+call.getLastStatusComment());
			}
		}
		
	}
	
	/**
	 * Runs releaseResource on the quit timer's thread, 3000 ms after delayQuit scheduled it.
	 */
	private class QuitTimerTask extends TimerTask {
        @Override
        public void run() {
            Log.e("QuitTimerTask:", "Run quit timer");
            releaseResource();
        }
    }
	/**
	 * Compares against the callee id taken from the intent.
	 */
	public boolean callSamePerson(long person) {
		logger.info("callSamePerson():"+(person == toCall));
		return person == toCall;
	}
	@Override
	public void register(boolean isRegister) {
		// Under the same lock as useRegistration: once a success is stored, later results are
		// ignored until useRegistration consumes it, while a failure stores false and goes on.
		synchronized (this) {
			if (this.isRegister) {
				return;
			}
			this.isRegister = isRegister;
		}
			
		// Clearing the in-progress flag lets takeCall or a TAKE_CALL ack start a new registration.
		prefProviderWrapper.setPreferenceBooleanValue("can_register_now", false);
		// A failure ends the call through holdUpCallNotRegister unless the session has already
		// ended or is confirmed; incoming and outgoing calls follow the same rule.
		if (!isRegister) {
			if ("in_coming_type".equals(type)) {
				if (voipInfo.isBeforeConfirmedToRegister()) {
					logger.info("register():被叫注册失败后设置预先注册值为false："+System.currentTimeMillis());
					holdUpCallNotRegister();
				} else if (voipInfo.isAfterEnded()) {
					return;
				} else if (voipInfo.getCallState() == VoipSession.InvState.CONFIRMED) {
					return;
				} else {
					logger.info("register():被叫注册失败后回复对方自己注册失败："+System.currentTimeMillis());
					holdUpCallNotRegister();
				}
			} else {
				if (voipInfo.isBeforeConfirmedToRegister()) {
					logger.info("register():主叫注册失败后设置预先注册值为false："+System.currentTimeMillis());
					holdUpCallNotRegister();
				} else if (voipInfo.isAfterEnded()) {
					return;
				} else if (voipInfo.getCallState() == VoipSession.InvState.CONFIRMED) {
					return;
				} else {
					logger.info("register():主叫注册失败后回复对方自己注册失败："+System.currentTimeMillis());
					holdUpCallNotRegister();
				}
			}
		} else {
			// On success, an incoming call that is past the register-ahead state sends TAKE_CALL
			// to the server, and an outgoing one places the SIP call to "0" plus toCall. Before
			// that state only a log line is written, and the stored flag is left for
			// useRegistration to consume.
			if ("in_coming_type".equals(type)) {
				if (voipInfo.isBeforeConfirmedToRegister()) {
					logger.info("register():被叫注册成功后设置预先注册值为true："+System.currentTimeMillis());
				} else if (voipInfo.isAfterEnded()) {
					return;
				} else if (voipInfo.getCallState() == VoipSession.InvState.CONFIRMED) {
					return;
				} else {
					logger.info("register():被叫注册成功后回复对方已接听："+System.currentTimeMillis());
					VoipCallUtils.replyCall(VoipManager.getInstance(), mSidHigh, mSidLow, toCall,
							Short.valueOf("0"), VoipCallUtils.TAKE_CALL, freeswitchIp, freeswitchPort);
				}
			} else {
				if (voipInfo.isBeforeConfirmedToRegister()) {
					logger.info("register():主叫注册成功后设置预先注册值为true："+System.currentTimeMillis());
				} else if (voipInfo.isAfterEnded()) {
					return;
				} else if (voipInfo.getCallState() == VoipSession.InvState.CONFIRMED) {
					return;
				} else {
					logger.info("register():主叫注册成功后回复对方自己注册成功："+System.currentTimeMillis());
					VoipCallUtils.placeCall(GlobalData.globalContext,VoipAudioModel.getInstance().getCallService(), account, "0"+String.valueOf(toCall), null);
				}
			}
		}
	}
	@Override
	public void onDisplayVideo(boolean isDisplay) {
		
	}
}
