/*
 * Coordinates a single one-to-one voice or video call as a lazily created singleton. setIntent
 * reads the call parameters, creates the VoipSipSession that holds the call state, and records the
 * call; connect then sends the invite or starts the callee timers. Signalling acks from the server
 * arrive through receive and managerSingleMediaAck, which move the session through its states,
 * register the SIP account and place the SIP call through the NGN engine. Every ending path goes
 * through holdUpCall, which replies to the peer, writes the call record and calls exitCall;
 * releaseResource stops timers, media and listeners, clears the singleton and may unregister SIP.
 */
package com.ixvitro.bossmailQNew.activity.voip.service;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.voip.CallVoipVideoActivity;
import com.ixvitro.bossmailQNew.activity.voip.callback.IVoipMessageCallback;
import com.ixvitro.bossmailQNew.activity.voip.entity.VoipSipSession;
import com.ixvitro.bossmailQNew.activity.voip.manager.VoipRecordManager;
import com.ixvitro.bossmailQNew.activity.voip.manager.VoipVideoBeatManager;
import com.ixvitro.bossmailQNew.activity.voip.manager.VoipVideoCallManager;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipVideoCallUtils;
import com.ixvitro.bossmailQNew.activity.voip.widgets.VoipDialog;
import com.ixvitro.bossmailQNew.activity.voip.widgets.VoipVideoNotifications;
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
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.Ip2Number;
import com.ixvitro.bossmailQNew.util.NetUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.AbsRecvMessage;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;
import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnSipSession;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnUriUtils;

/**
 * 服务端交互类 销毁的条件
 * 1:挂断电话
 * 2:切换账号
 * 注意:销毁之前 确保没有其他线程访问实例
 */
public class VoipQServerCommunicator implements INetChangeCallBack {
    private Logger logger = Logger.getLogger("");
    /**
     * 多个数据同时改变 使用者的数据需要保证一致性 服务者只需更新状态
     */
    private static VoipQServerCommunicator instance;
    /**
     * NGN audio/video session, null until makeVideoCall creates it; the speaker and microphone
     * methods fall back to mSession while it is null.
     */
    public NgnAVSession mAVSession;
    // 有人打入
    public long revSid = 0;
    public Notification mNotification;
    /**
     * Session id for outgoing calls; the online and offline notices assign it, and isSameSession
     * then compares later acks against it.
     */
    public String callRevSid = "";
    public boolean isCalling = false;
    /**
     * Only REGISTRATION_OK and REGISTRATION_INPROGRESS are tested, by the TAKE_CALL ack handler
     * and takeCall, to decide whether to call, wait or register.
     */
    public RegisterState registerState = RegisterState.UNREGISTRATION_OK;
    private VoipVideoBeatManager voipVideoBeatMg;
    public VoipRecordManager mVoipRecordMg;
    public VoipVideoCallManager voipVideoCallMg;
    /**
     * Together with mSidLow, identifies the server-side session in every replyCall and sendRequet;
     * set from the intent and overwritten by the online and offline notices.
     */
    public long mSidHigh;
    public long mSidLow;
    // 使用时需要设置
    public long toCall;
    /**
     * IPv4 address held as a long; Ip2Number.long2ip turns it into dotted form for the SIP URI and
     * for registration.
     */
    public long freeswitchIp;

    public short freeswitchPort;
    public Person person;
    public long updateTime;//对方为PC修改记录表目标方id

    /**
     * Set only for outgoing calls by recordVoipForOutCall in initData; call(int) aborts the call
     * when it is still null.
     */
    private BaseChatMessage chatMessage;
    /**
     * The value "in_coming_type" marks this side as the callee in initData, call, isSameSession
     * and the beat reply; anything else, including null, is treated as the caller.
     */
    public String type;
    public VoipSipSession mSession;

    /**
     * 入口
     */
    private VoipQServerCommunicator() {
        voipVideoBeatMg = new VoipVideoBeatManager();
        mVoipRecordMg = new VoipRecordManager();
        voipVideoCallMg = new VoipVideoCallManager();
    }

    public static VoipQServerCommunicator newInstance() {
        if (null == instance) {
            instance = new VoipQServerCommunicator();
        }
        return instance;
    }

    /**
     * 切换摄像头
     */
    public void toggleCamera() {
        if (mAVSession != null) {
            mAVSession.toggleCamera();
            int rot = mAVSession.compensCamRotation(true);
            applyCamRotation(rot);
        }
    }

    /**
     * 切换方向
     *
     * @param rot
     */
    private void applyCamRotation(int rot) {
        if (newInstance().mAVSession != null) {
            newInstance().mAVSession.setRotation(rot);
        }
    }

    /**
     * 打开关闭摄像头
     */
    public void openCloseCamera() {
        boolean isOpen = mSession.isSendingVideo();
        if (isOpen) {
            VoipVideoCallUtils.replyCall(
                    VoipManager.getInstance(),
                    this.mSidHigh, this.mSidLow, this.toCall,
                    1,
                    VoipVideoCallUtils.ACK_CAMERA_CLOSE,
                    this.freeswitchIp, this.freeswitchPort);
        } else {
            VoipVideoCallUtils.replyCall(
                    VoipManager.getInstance(),
                    this.mSidHigh, this.mSidLow, this.toCall,
                    1,
                    VoipVideoCallUtils.ACK_CAMERA_OPEN,
                    this.freeswitchIp, this.freeswitchPort);
        }

        mSession.setSendingVideo(!isOpen);
        reLoadView();
    }

    /**
     * The state is read back after the toggle, so the ack sent to the peer reports the new state:
     * muting sends ACK_MICROPHONE_CLOSE and unmuting sends ACK_MICROPHONE_OPEN. The ack is sent
     * even when neither session exists, and isMicrophoneMute then reports false.
     */
    public void toggleMicrophone() {
        if (mAVSession != null) {
            mAVSession.setMicrophoneMute(!mAVSession.isMicrophoneMute());
        } else  if(mSession != null){
            mSession.toggleMicrophone();
        }

        if (!isMicrophoneMute()) {
            VoipVideoCallUtils.replyCall(
                    VoipManager.getInstance(),
                    this.mSidHigh, this.mSidLow, this.toCall,
                    1,
                    VoipVideoCallUtils.ACK_MICROPHONE_OPEN,
                    this.freeswitchIp, this.freeswitchPort);
        } else {
            VoipVideoCallUtils.replyCall(
                    VoipManager.getInstance(),
                    this.mSidHigh, this.mSidLow, this.toCall,
                    1,
                    VoipVideoCallUtils.ACK_MICROPHONE_CLOSE,
                    this.freeswitchIp, this.freeswitchPort);
        }
    }

    /**
     * With a live AV session, the resulting speaker state is copied into mSession so both objects
     * agree; this branch assumes mSession is also non-null.
     */
    public void toggleSpeakerphone() {
        logger.debug("toggleSpeakerphone....");
        if (mAVSession != null) {
            mAVSession.toggleSpeakerphone();
            mSession.setSpeakerOn(mAVSession.isSpeakerOn());
        } else if(mSession != null){
            mSession.toggleSpeakerphone();
        }
    }

    /**
     * Prefers the live AV session, falls back to the session model, and reports false when neither
     * exists.
     */
    public boolean isSpeakerOn() {
        if (mAVSession != null) {
            return mAVSession.isSpeakerOn();
        } else if (mSession != null) {
            return mSession.isSpeakerOn();
        }
        return false;
    }

    /**
     * Runs only once both sessions exist. It brings the live AV session in line with the speaker
     * and mute choices kept in mSession. It goes through the toggle methods, so each microphone
     * change is also reported to the peer, and each speaker toggle writes the AV state back into
     * mSession.
     */
    public void initSpeakerMicrophone() {
        if (mSession != null && mAVSession != null) {
            if(mSession.isSpeakerOn()){
                mSession.closeSpeakerOnForIncall();
                if(!mAVSession.isSpeakerOn()){
                    toggleSpeakerphone();
                }
            }else {
                if(mAVSession.isSpeakerOn()){
                    toggleSpeakerphone();
                }
            }

            if(mSession.isMuteOn()){
                if(!mAVSession.isMicrophoneMute()){
                    toggleMicrophone();
                }
            }else {
                if(mAVSession.isMicrophoneMute()){
                    toggleMicrophone();
                }
            }
            setCurVoice();
        }
    }

    /**
     * Same preference order as isSpeakerOn: AV session first, then mSession's mute flag, then
     * false.
     */
    public boolean isMicrophoneMute() {
        if (mAVSession != null) {
            return mAVSession.isMicrophoneMute();
        } else if (mSession != null) {
            return mSession.isMuteOn();
        }
        return false;
    }

    /**
     * 是否是被叫
     */
    public boolean isCalled() {
        if (mSession != null)
            // 释放时,需要考虑
            return !mSession.isOut();
        return false;
    }

    /**
     * 是否拨打中
     *
     * @return
     */
    public boolean isDialing() {
        if (mSession != null) {
            return mSession.isBeforeSipCall();
        }
        return true;
    }

    /**
     * 通话中的标识没改变之前不允许操作
     */
    public boolean isCalling() {
        return isCalling && (mSession != null);
    }

    /**
     * 使用VoipManager:标示通话建立以后,VoipVideoCommunication 步骤已经结束.
     *
     * @return
     */
    public boolean isSipCalling() {
        if (isCalling) {
            if ((mSession != null) && (mAVSession != null) && (mSession.isConfirmed())) {
                return true;
            }
        }
        return false;
    }

    public boolean isSipSessionNull() {
        if (mAVSession == null) {
            return true;
        }
        return false;
    }

    /**
     * True while the flag is set and the session reports the connecting phase between the peer
     * answering and SIP confirmation.
     */
    public boolean isConnecting() {
        if (isCalling) {
            if (mSession != null && mSession.isConnecting()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Must run before connect: getDataFromIntent creates mSession, and the later steps depend on
     * it. With no extras, getDataFromIntent has already ended the call, so this returns early.
     * Otherwise it installs the network listener, syncs the registration state, records the call
     * and, for a callee off Wi-Fi, shows a warning dialog.
     */
    public void setIntent(Intent intent) {
        getDataFromIntent(intent);
        if (intent.getExtras() == null) {
            return;
        }

        initSettingAndListener();

        initData();

        if (isCalled() && !NetUtil.isWifi(GlobalData.globalContext)) {
            VoipDialog.voipBeCalledNotWifiForDialog();
        }
    }

    /**
     * Requires setIntent to have created mSession; the speaker is opened after the invite or
     * callee timers have started.
     */
    public void connect() {
        //  被叫，手动接听，主叫自动接听
        call();
        mSession.openSpeaker();
    }

    /**
     * The null check runs inside the thread, so a session cleared between start and run is
     * skipped.
     */
    public void ring() {
        // 定时任务有可能在该函数阻塞
        new Thread() {
            @Override
            public void run() {
                if (mSession != null) {
                    mSession.ring();
                }
            }
        }.start();
    }

    /**
     * Loads the contact on demand; initPersonData ends the call when the contact cannot be found,
     * and the name falls back to "unknow".
     */
    public String getName() {
        if (person == null) {
            initPersonData();
        }
        return person == null ? "unknow" : person.name;
    }

    /**
     * Passes -1 as the person id when the contact is unknown.
     */
    public Bitmap getHeaderPic() {
        return BitmapUtil.getCircleHeadPicWithBg(person == null ? -1 : person.personId);
    }

    /**
     * Returns 0 when there is no session; otherwise the session's own call state.
     */
    public int getState() {
        if (mSession == null) {
            return 0;
        }

        return mSession.getCallState();
    }

    /**
     * 发送响应发送成功
     */
    public void voipInviteSendSucc() {
        logger.info("voip single message send succ");
    }

    /**
     * 发送请求发送失败
     */
    public void voipInviteSendFail() {
        logger.info("voip single message send fail");
        AndroidUtil.showShortToastNotUi(R.string.voip_call_fail_try_again);
        holdUpCall(2, R.string.call_state_disconnected,
                false, 5);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        initPersonData();
        if (type != null && "in_coming_type".equals(type)) {
            // 被叫
            setVoipSessionState(VoipSipSession.InvState.INCOMING);
            mVoipRecordMg.recordVoipForInCome(GlobalData.isVoipAudio, toCall, revSid, updateTime);
        } else {
            // 主叫
            setVoipSessionState(VoipSipSession.InvState.CALLING);
            chatMessage = mVoipRecordMg.recordVoipForOutCall(GlobalData.isVoipAudio, toCall);
        }
        VoipModel.getInstance().setNeedUnRegister(true);
    }

    /**
     * 从缓存或数据库获取对方信息,获取不到则退出
     */
    private void initPersonData() {
        if (person == null) {
            person = PersonCache.getPersonById(toCall);
            if (person == null) {
                person = new PersonDB().findPersonById(toCall);
            }
        }
        if (person != null) {
            logger.error("init person from cache or db:" + person.toString());
        } else {
            logger.error("init person from cache or db:person not exist!");
            exitCall();
        }
    }

    /**
     * 被叫或取呼叫响铃
     */
    private void call() {
        if (type != null && "in_coming_type".equals(type)) {
            // 被叫
            voipVideoCallMg.callTimeOut(60000L);
            voipVideoBeatMg.revBeatThread();
        } else {
            // 主叫
            call(!GlobalData.isVoipAudio ? 1 : 0);
            if (mSession.getCallState() == VoipSipSession.InvState.DISCONNECTED) {
                return;
            }
            voipVideoCallMg.callTimeOut(60000L);
            voipVideoBeatMg.beatThread();
        }
    }

    /**
     * voip 从属于消息 需要对一些异常情况进行处理
     * 消息都存在个读取处理
     *
     * @param callType
     */
    private void call(int callType) {
        if (chatMessage == null) {
            AndroidUtil.showShortToastNotUi(GlobalData.globalContext, R.string.chat_person_is_not_exist);
            releaseResource();
            return;
        }

        try {
            VoipManager.getInstance().call(
                    this.toCall, Short.parseShort("" + callType), "0.0.0.0",
                    Short.parseShort("-1"),
                    new IVoipMessageCallback(chatMessage));

        } catch (IOException e) {
            e.printStackTrace();
            voipInviteSendFail();
        }
    }

    /**
     * 网络异常可能断后几秒 才接到 所以在准备阶段需要断
     */
    @Override
    public void netChange() {
        // 注册Sip或是呼叫或是接电话
        if (isCalling() && mSession.isBeforeSipCall()) {
            if (!ZzyUtil.isSystemNetAvailable(GlobalData.globalContext)
                    || GlobalData.IS_ACCOUNT_ONLINE != 0) {
                if(isCalled()){
                    holdUpCall(1, R.string.call_state_disconnected,
                            false, 3);
                }else {
                    holdUpCall(2, R.string.call_state_disconnected,
                            false, 3);

                }
                VoipDialog.callingFailNetDialog();
            }
        } else if (isSipCalling() || isConnecting()) {
            // 主要针对wifi和4G的网络切换
            if (!ZzyUtil.isSystemNetAvailable(GlobalData.globalContext)) {
                // 网络断开
                logger.info("netChange():" + "SystemNetUnAvailable 网络断开 ");
            } else {
                // 网络恢复
                logger.info("netChange():" + "SystemNetUnAvailable 网络恢复 ");
            }
        }
    }

    /**
     * Cancels the answer or connect timeout armed by call or takeCall.
     */
    public void cancelCallTimeOut() {
        voipVideoCallMg.cancelCallTimeOut();
    }

    /**
     * 从intent中获取数据,如果取不到,那么一定是出问题了
     */
    private void getDataFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            logger.error("getDataFromIntent：this call is end...");
            exitCall();
            return;
        }
        GlobalData.isVoipAudio = bundle.getBoolean("is_voip_audio");
        this.type = bundle.getString("call_type_key");
        this.toCall = bundle.getLong("to_call_key");

        this.freeswitchIp = bundle.getLong("freeswitch_ip_key");
        this.freeswitchPort = bundle.getShort("freeswitch_port_key");
        this.revSid = bundle.getLong("rev_sid_key");
        this.mSidHigh = bundle.getLong("sid_hight_key");
        this.mSidLow = bundle.getLong("sid_low_key");
        this.updateTime = bundle.getLong("update_time");
        mSession = new VoipSipSession();
		/*Video共同的信息*/
        setVoipSessionState(VoipSipSession.InvState.CALLING);
        mSession.setCallId(this.toCall);

    }


    /**
     * UI销毁
     */
    public void voipUiStop() {
        // 存在多个阶段,所以有几个阶段需要判断
        // 不能做销毁,因为不确定是会继续使用,还是被销毁
        if (!isCalling()) {
            return;
        }

        mNotification = VoipVideoCallUtils.backToBossmailQ(CallVoipVideoActivity.instance);
    }

    /**
     * UI销毁
     */
    public void voipUiDestory() {
        if (mAVSession != null) {
            // 先于正规流程
            mAVSession.setContext(null);
            mAVSession.decRef();
        }
    }

    /**
     * Makes this object the target of ConnectionChangeReceiver until cancelOtherSetting clears it.
     * If SIP is already registered, the state is marked OK so an answer can skip registration.
     */
    private void initSettingAndListener() {
        ConnectionChangeReceiver.setNetChangeCallBack(this);
        if (Engine.getInstance().getSipService().isRegistered()) {
            setRegisterState(RegisterState.REGISTRATION_OK);
        }
    }

    /**
     * 有一个注册的过程 这个过程不一定能注册成功
     */
    private void registerSipAccount(String mIp, String mPort) {
        logger.debug("mIp:" + mIp + ";mPort:" + mPort);
        logger.debug("toCall:" + toCall);
        logger.debug("isStarted():" + Engine.getInstance().isStarted());
        Engine engine = (Engine) Engine.getInstance();
        final INgnSipService sipService = engine.getSipService();
        final INgnConfigurationService configurationService = engine.getConfigurationService();

        // 服务和界面不能共享同一对象
        long myId = GlobalData.currentAccount.person.personId;
        if (!Engine.getInstance().isStarted()) {
            if (Engine.getInstance().start()) {
                configurationService.putString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, "" + myId);
                configurationService.putString(NgnConfigurationEntry.IDENTITY_IMPI, String.valueOf(myId));
                configurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU,
                        String.format("sip:%s@%s", myId, mIp));
                configurationService.putString(NgnConfigurationEntry.IDENTITY_PASSWORD, GlobalData.currentAccount.getMD5Password());
                configurationService.putString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, mIp); //ipsec
                configurationService.putInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, Integer.valueOf(mPort));//ipsec
                configurationService.putString(NgnConfigurationEntry.NETWORK_REALM, mIp);
                configurationService.putBoolean(NgnConfigurationEntry.GENERAL_USE_FFC, true);
                configurationService.commit(); // !!IMPORTANT!!
                sipService.register(GlobalData.globalContext);
            } else {
                // Sip注册失败
                holdUpCallNotRegister();
                logger.error("Sip Video Engine start fail..... ");
            }
        } else {
            configurationService.putString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, "" + myId);
            configurationService.putString(NgnConfigurationEntry.IDENTITY_IMPI, String.valueOf(myId));
            configurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU,
                    String.format("sip:%s@%s", myId, mIp));
            configurationService.putString(NgnConfigurationEntry.IDENTITY_PASSWORD, GlobalData.currentAccount.getMD5Password());
            configurationService.putString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, mIp); //ipsec
            configurationService.putInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, Integer.valueOf(mPort));//ipsec
            configurationService.putString(NgnConfigurationEntry.NETWORK_REALM, mIp);
            configurationService.putBoolean(NgnConfigurationEntry.GENERAL_USE_FFC, true);
            configurationService.commit(); // !!IMPORTANT!!
            sipService.register(GlobalData.globalContext);
        }
    }

    /**
     * 接收相应消息
     */
    public void receive(AbsRecvMessage recvMessage) {
        if (recvMessage instanceof SMessageSingleMediaAckRecv) {
            SMessageSingleMediaAckRecv sMessageSingleMediaAckRecv = (SMessageSingleMediaAckRecv) recvMessage;
            logger.info("receive qs:" + sMessageSingleMediaAckRecv.toString());
            managerSingleMediaAck(sMessageSingleMediaAckRecv);
        }
    }

    /*
     * 核心*/

    /**
     * 取消心跳线程
     */
    public void cancelBeatThread() {
        voipVideoBeatMg.cancelBeatThread();
    }

    /**
     * 管理单发媒体状态
     */
    public void managerSingleMediaAck(SMessageSingleMediaAckRecv sMessageSingleMediaAckRecv) {
        long ack = sMessageSingleMediaAckRecv.mAck;
        String mIp = Ip2Number.long2ip(sMessageSingleMediaAckRecv.mIp);
        String mPort = String.valueOf(sMessageSingleMediaAckRecv.mPort);
        String recSid = String.valueOf(sMessageSingleMediaAckRecv.revSid);

        String mSidHigh = String.valueOf(sMessageSingleMediaAckRecv.mSidHigh);
        String mSidLow = String.valueOf(sMessageSingleMediaAckRecv.mSidLow);

        // Peer answered: ringing media and the timeout stop, and the state becomes CONNECTING,
        // which also writes a record. When already registered, the SIP call goes straight out;
        // with toCall 1234 the user part is "01234". While registration is in progress this
        // returns and regSuccForOutCall places the call later; otherwise registration starts with
        // the address and port from this ack.
        if (ack == VoipVideoCallUtils.TAKE_CALL) {
            // 对方接听
            logger.info("mAck=1:he is takeCall()..." + callRevSid + "==" + recSid);
            if (!isSameSession(recSid)) {
                return;
            }
            cancelMedia();
            cancelCallTimeOut();
            setVoipSessionState(VoipSipSession.InvState.CONNECTING);

            newInstance().changeState(R.string.call_state_connecting);

            if ((registerState == RegisterState.REGISTRATION_OK)
                    && (Engine.getInstance().getSipService().isRegistered())) {
                logger.info("he is take(),and we has registered：");
                makeVideoCall("0" + String.valueOf(toCall));
            } else {
                if (registerState == RegisterState.REGISTRATION_INPROGRESS) {
                    logger.info("he is take(),and we registering now!");
                    return;
                }
                logger.info("he is take(),and we start register now：");
                registerSipAccount(mIp, mPort);
            }
            return;
        }

        // Peer rejected: ends with status 3 and reason 3, without replying and with the reject
        // hint shown.
        if (ack == VoipVideoCallUtils.REJECT_CALL) {
            // 对方拒绝
            logger.info("mAck=2:he is reject..." + revSid + ":" + callRevSid + "==" + recSid);
            if (!isSameSession(recSid)) {
                return;
            }
            holdUpCall(3, R.string.voip_video_reject_hint,
                    false, 3);
            return;
        }

        // Caller cancelled: ends with status 1, reason 3, no reply.
        if (ack == VoipVideoCallUtils.CANCEL_CALL) {
            // 呼叫方取消呼叫
            logger.info("mAck=3:he is cancel..." + callRevSid + "==" + recSid);
            if (!isSameSession(recSid)) {
                return;
            }
            holdUpCall(1, R.string.call_state_disconnected,
                    false, 3);
            return;
        }

        // Status 4 skips the state text, and reason 4 makes loadTerminateCallView hang up SIP
        // directly when no activity is showing.
        if (ack == VoipVideoCallUtils.TERMINATE_CALL) {
            // 对方收到了挂断消息
            logger.info("mAck=4:he is terminate..." + callRevSid + "==" + recSid);
            if (!isSameSession(recSid)) {
                return;
            }
            holdUpCall(4, R.string.call_state_disconnected,
                    false, 4);
            return;
        }

        // Ends with status 2, then opens the dialog for the peer id toCall.
        if (ack == VoipVideoCallUtils.INVITE_CALL_FAIL) {
            // 底层呼叫失败(被叫)
            // 中断呼叫(主叫)
            logger.info("mAck=5:he is invite call fail..." + callRevSid + "==" + recSid);
            if (!isSameSession(recSid)) {
                return;
            }
            holdUpCall(2, R.string.call_state_disconnected,
                    false, 3);
            VoipDialog.callingBuyDialog(toCall);
            return;
        }

        if (ack == VoipVideoCallUtils.INVITE_CALL_AUTO_CANCEL) {
            // 邀请自动取消
            logger.info("mAck=6:he is invite auto cancel..." + callRevSid + "==" + recSid);
            if (!isSameSession(recSid)) {
                return;
            }
            holdUpCall(1,
                    R.string.call_state_disconnected,
                    false, 3);
            return;
        }

        // The toast text starts with the peer id followed by the registration-failure string.
        if (ack == VoipVideoCallUtils.REGISTER_VOIP_FAIL) {
            // 自动取消邀请(被叫)
            // 注册失败(主叫)
            logger.info("mAck=8:he is register voip fail..." + callRevSid + "==" + recSid);
            if (!isSameSession(recSid)) {
                return;
            }
            AndroidUtil.showShortToastNotUi(toCall + GlobalData.globalContext.getString(R.string.voip_register_fail));
            holdUpCall(2,
                    R.string.call_state_disconnected,
                    false, 3);
            return;
        }

        // The ack is saved in VoipModel, and unregistering on release is turned off, so
        // releaseResource keeps the SIP registration. If the call is still flagged active, the
        // saved ack is cleared again before hanging up.
        if (ack == VoipVideoCallUtils.PC_MOBILE_ONLINE_OPERA_NOTICE) {
            // 对方挤掉（对方强制下线或者对方切换账号）
            logger.info("mAck=21:he is PC_MOBILE_ONLINE_OPERA_NOTICE..." + callRevSid + "==" + recSid);
            if (!isSameSession(recSid)) {
                return;
            }
            // 保存消息
            VoipModel.getInstance().setSingleMediaAckRecv(sMessageSingleMediaAckRecv);
            // 设置标识挂断之后不注销
            VoipModel.getInstance().setNeedUnRegister(false);
            if (isCalling()) {
                // 清理页面挂断时的对话框
                VoipModel.getInstance().setSingleMediaAckRecv(null);
            }

            // 挂断电话
            holdUpCall(2, R.string.call_state_disconnected,
                    false, 3);

            return;
        }

        // Status 4 means holdUpCall does not change the state text; the toast carries the failure
        // message instead.
        if (ack == VoipVideoCallUtils.CALL_VOIP_FAIL) {
            // 呼叫失败（不能连接到网络或网络通忙，请重新呼叫）
            logger.info("mAck=7:he is call voip fail..." + callRevSid + "==" + recSid);
            if (!isSameSession(recSid)) {
                return;
            }
            AndroidUtil.showShortToastNotUi(GlobalData.globalContext
                    .getString(R.string.voip_call_fail));
            holdUpCall(4,
                    R.string.call_state_disconnected,
                    false, 3);
            return;
        }

        // This and the offline notice adopt the received id as callRevSid, so later acks for this
        // call pass isSameSession. They also store the session id halves and the server address
        // and port. If ip2long throws, freeswitchIp keeps its previous value. With a session
        // present, the peer is marked online and the local preview is shown.
        if (ack == VoipVideoCallUtils.OTHER_ONLINE_NOTICE) {
            // 对方在线
             logger.info("mAck=22:he is online...revSid=" + callRevSid + "==" + recSid);
            callRevSid = recSid;

            this.mSidHigh = Long.valueOf(mSidHigh);
            this.mSidLow = Long.valueOf(mSidLow);
            try {
                this.freeswitchIp = Ip2Number.ip2long(mIp);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            this.freeswitchPort = Short.valueOf(mPort);
            if (mSession != null) {
                // 设置对方在线
                mSession.setOnlineOther(true);
                showLocalVideoPreview();
            }


            return;
        }

        // Stores the same session and server data as the online notice, then ends the call with
        // status 0 and the offline hint, without replying.
        if (ack == VoipVideoCallUtils.OTHER_NOT_ONLINE_NOTICE) {
            // 对方不在线
            logger.info("mAck=23:he is not online...revSid==callRevSid:" + callRevSid + "=recSid="
                    + recSid + "mIp:" + mIp);
            callRevSid = recSid;

            this.mSidHigh = Long.valueOf(mSidHigh);
            this.mSidLow = Long.valueOf(mSidLow);
            try {
                this.freeswitchIp = Ip2Number.ip2long(mIp);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            this.freeswitchPort = Short.valueOf(mPort);
            holdUpCall(0, R.string.voip_video_offline_hint,
                    false, 3);
            return;
        }


        // The beat manager is told a beat arrived. Only the callee answers, with a request
        // carrying code 30; a send failure is only printed.
        if (ack == VoipVideoCallUtils.CHECK_OTHER_ONLINE_STATE) {
            logger.info("对方在线:" + ack + "is incoming?" + type);
            // 对方在线，收到beat事件，被叫时回复
            voipVideoBeatMg.setIsRev(true);
            if (type == null || !"in_coming_type".equals(type)) {
                return;
            }
            try {
                VoipManager.getInstance().sendRequet(
                        this.mSidHigh, this.mSidLow, this.toCall,
                        Short.parseShort("1"), Long.valueOf("30"),
                        this.freeswitchIp, this.freeswitchPort);
            } catch (IOException e) {
                // TODO voip send qs request fail
                e.printStackTrace();
            }

            return;
        }

        // Acts only when the stored peer camera state actually changes, so repeated close acks
        // cause no extra UI reloads; the open branch below mirrors this.
        if (ack == VoipVideoCallUtils.ACK_CAMERA_CLOSE) {
            // 对方关闭
            logger.info("mAck=31:he is close camera..." + callRevSid + "==" + recSid);
            if (!isSameSession(recSid)) {
                return;
            }
            if (this.mSession.isOtherIsOpenCamera()) {
                this.mSession.setOtherIsOpenCamera(false);
                showCameraMicrophoneState(false, false);
                // 重新刷新页面
                reLoadView();
            }

            return;
        }

        if (ack == VoipVideoCallUtils.ACK_CAMERA_OPEN) {
            // 对方开启
            logger.info("mAck=32:he is open camera..." + callRevSid + "==" + recSid);
            if (!isSameSession(recSid)) {
                return;
            }
            if (!this.mSession.isOtherIsOpenCamera()) {
                this.mSession.setOtherIsOpenCamera(true);
                showCameraMicrophoneState(false, true);
                // 重新刷新页面
                reLoadView();
            }
            return;
        }

        // The peer's microphone flag is always stored, but the indicator is shown only once the
        // SIP call is confirmed; the open branch below behaves the same.
        if (ack == VoipVideoCallUtils.ACK_MICROPHONE_CLOSE) {
            // 对方关闭麦克风
            logger.info("mAck=33:he is close microphone..." + callRevSid + "==" + recSid);
            if (!isSameSession(recSid)) {
                return;
            }
            this.mSession.setOtherIsOpenMicrophone(false);
            if (isSipCalling()) {
                showCameraMicrophoneState(true, false);
            }
            return;
        }

        if (ack == VoipVideoCallUtils.ACK_MICROPHONE_OPEN) {
            // 对方打开麦克风
            logger.info("mAck=34:he is open microphone..." + callRevSid + "==" + recSid);
            if (!isSameSession(recSid)) {
                return;
            }
            this.mSession.setOtherIsOpenMicrophone(true);
            if (isSipCalling()) {
                showCameraMicrophoneState(true, true);
            }
            return;
        }

        // The permission and video-support branches show their dialog and end with status 2 and
        // the offline hint, without checking the session id.
        if (ack == VoipVideoCallUtils.OTHER_NOT_VOIP_AUTH) {
            // 对方没有权限
            logger.info("mAck=41:he has not voip auth..." + callRevSid + "==" + recSid);
            VoipDialog.showAuthTipVoip();
            holdUpCall(2, R.string.voip_video_offline_hint,
                    false, 3);
            return;
        }
        if (ack == VoipVideoCallUtils.OTHER_NOT_VOIP_VIDEO_AUTH) {
            // 对方没有视频权限
            logger.info("mAck=42:he has not voipvideo auth..." + revSid + callRevSid + "==" + recSid);
            VoipDialog.showAuthTipVoipVideo();
            holdUpCall(2, R.string.voip_video_offline_hint,
                    false, 3);
            return;
        }

        if (ack == VoipVideoCallUtils.ACK_OTHER_SUPPORTED_VIDEO) {
            // 对方不支持视频
            logger.info("mAck=36:he has not supported video..." + revSid + callRevSid + "==" + recSid);
            VoipDialog.showNotSupportedTipVoipVideo();
            holdUpCall(2, R.string.voip_video_offline_hint,
                    false, 3);
            return;
        }
    }

    /**
     * Reuses the request slots: size.y goes where the server address normally goes, and size.x
     * where the port goes, with code 35. For a 640×480 Point that sends 480 and 640. Short.valueOf
     * throws for widths above 32767.
     */
    public void sendVideoSize(Point size) {
        try {
            VoipManager.getInstance().sendRequet(
                    this.mSidHigh, this.mSidLow, this.toCall, Short.parseShort("1"),
                    Long.valueOf("35"), size.y, Short.valueOf("" + size.x));
        } catch (IOException e) {
            // TODO voip send beat fail
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no call activity is showing.
     */
    public void showCameraMicrophoneState(boolean isMicrophone, boolean isOpen) {
        // TODO 需要更新状态,如果界面是开启的话
        if (null != CallVoipVideoActivity.instance) {
            CallVoipVideoActivity.instance.showCameraMicrophoneState(isMicrophone, isOpen);
        }
    }

    /*
     * 交互:销毁*/

    /**
     * 退出Activity
     */
    public void exitCall() {
        logger.debug("exitCall....");
        if (null != CallVoipVideoActivity.instance) {
            CallVoipVideoActivity.instance.terminateCall();
        } else {
            releaseResource();
        }
    }

    /**
     * 界面显示状态
     */
    public void changeState(int resId) {
        if (null != CallVoipVideoActivity.instance) {
            CallVoipVideoActivity.instance.changeState(resId);
        }
    }

    /**
     * 显示本地视频预览
     */
    public void showLocalVideoPreview() {
        Log.d("call:", "showLocalVideoPreview");
        if (null != CallVoipVideoActivity.instance) {
            CallVoipVideoActivity.instance.showLocalVideoPreview();
        }
    }

    /**
     * Reports false when there is no session.
     */
    public boolean isOnLineOther() {
        if (mSession != null) {
            return mSession.isOnlineOther();
        }
        return false;
    }

    /*
     * 私有*/

    /**
     * sip
     *
     * @param local
     */
    private boolean makeVideoCall(String local) {
        String sUriStr;
        INgnSipService sipService = Engine.getInstance().getSipService();
        sUriStr = String.format("sip:%s@%s", local, Ip2Number.long2ip(freeswitchIp));
        String mSipUri = NgnUriUtils.makeValidSipUri(sUriStr);
        if (mSipUri == null) {
            logger.debug("failed to normalize sip uri '" + local + "'");
            return false;
        }
        mAVSession = NgnAVSession.createOutgoingSession(
                sipService.getSipStack(),
                GlobalData.isVoipAudio ? NgnMediaType.Audio
                        : NgnMediaType.AudioVideo);
        mAVSession.setRemotePartyUri(mSipUri);
        logger.info("AVSession Id " + mAVSession.getId());
        NgnAVSession activeCall;
        // 保持其他正在进行的通话
        if ((activeCall = NgnAVSession.getFirstActiveCallAndNot(mAVSession.getId())) != null) {
            logger.debug("getFirstActiveCallAndNot.........holdCall");
            activeCall.holdCall();
        }
        logger.debug("makeVideoCall:" + mSipUri);
        return mAVSession.makeCall(mSipUri);
    }

    /**
     * 是否是相同的通话
     */
    private boolean isSameSession(String recSid) {
        if ((type != null) && "in_coming_type".equals(type.trim())) {
            if (!String.valueOf(revSid).equals(String.valueOf(recSid))) {
                return false;
            }
        } else if ((callRevSid != null)
                && !callRevSid.equals(String.valueOf(recSid))) {
            return false;
        }
        return true;
    }

    /**
     * Teardown order: timers and beat first, then media, notification, network callback and model
     * flags. The singleton is cleared next, and SIP unregistration runs last. unRegister reads
     * VoipModel and the engine, not fields of this object.
     */
    public void releaseResource() {
        logger.info("releaseResource()");
        // 衔接代码
        cancelCallTimeOut();
        cancelBeatThread();

        cancelTimer();
        // 记录 注册 媒体 释放
        cancelMedia();
        cancelOtherSetting();
        setInstanceNull();
        unRegister();
    }

    /**
     * Skipped when the model says to keep registration, as after the kick-out notice. While
     * registration is connecting or terminating, the whole stack is stopped. Otherwise it
     * unregisters only if registered, and does nothing in any other state.
     */
    public void unRegister() {
        logger.debug("unRegister");
        // 需要的时候unRegister ,不是每次都需要
        if (!VoipModel.getInstance().isNeedUnRegister()) {
            logger.debug("we do not need unRegister!");
            return;
        }

        INgnSipService sipService = Engine.getInstance().getSipService();

        if(sipService.getRegistrationState() == NgnSipSession.ConnectionState.CONNECTING
                || sipService.getRegistrationState() == NgnSipSession.ConnectionState.TERMINATING){
            sipService.stopStack();
            logger.debug("stopStack");
        } else if(sipService.isRegistered()){
            sipService.unRegister();
            logger.debug("unRegister");
        }
    }

    public void setInstanceNull() {
        instance = null;
    }

    /**
     * mSession must be non-null. Entering CONFIRMED or CONNECTING writes a record on a new thread,
     * with success true and code 4L. That thread reads the start and end times when it runs, not
     * when it is started.
     */
    public void setVoipSessionState(int callState) {
        mSession.setCallState(callState);
        if(callState == VoipSipSession.InvState.CONFIRMED || callState == VoipSipSession.InvState.CONNECTING){
            new Thread(){
                @Override
                public void run() {
                    mVoipRecordMg.endCallWithRecord(
                            true, mSession.getmStartTime(), mSession.getmEndTime(),
                            4L, toCall, revSid, updateTime);
                }
            }.start();

        }
    }

    /**
     * Writes the same record as setVoipSessionState, but synchronously. It recreates the record
     * manager if it is missing and does nothing without a session.
     */
    public void updateVoipSessionTime() {
        logger.debug("updateVoipSessionTime mSession == null?" + (mSession == null));
        if (mSession == null) {
            return;
        } else if (mVoipRecordMg == null) {
            mVoipRecordMg = new VoipRecordManager();
        }
        mVoipRecordMg.endCallWithRecord(
                true, mSession.getmStartTime(), mSession.getmEndTime(),
                4L, toCall, revSid, updateTime);
    }

    /**
     * 接听电话（音频会自动接听）
     */
    public void takeCall() {
        logger.info("takeCall()");
        cancelMedia();
        cancelCallTimeOut();
        setVoipSessionState(VoipSipSession.InvState.CONNECTING);
        if ((registerState == RegisterState.REGISTRATION_OK)
                && (Engine.getInstance().getSipService().isRegistered())) {
            logger.info("we has registered  before takeCall()：");
            VoipVideoCallUtils.replyCall(
                    VoipManager.getInstance(),
                    this.mSidHigh, this.mSidLow, this.toCall,
                    1,
                    VoipVideoCallUtils.TAKE_CALL,
                    this.freeswitchIp, this.freeswitchPort);
        } else {
            if (registerState == RegisterState.REGISTRATION_INPROGRESS) {
                logger.info("we take(),and we registering now...");
                return;
            }
            logger.info("we register now when we takeCall()：");
            registerSipAccount(Ip2Number.long2ip(freeswitchIp), String.valueOf(freeswitchPort));
        }
        voipVideoCallMg.callTimeOut(30000L);
    }

    /**
     * Ends with status 3 and replies to the peer with reason 2, since this side chose to reject.
     */
    public void rejectCall() {
        logger.info("rejectCall()");
        // 拒绝
        holdUpCall(3, R.string.call_state_disconnected,
                true, 2);
    }

    /**
     * 只在 call take 事件前处理
     */
    public void holdUpCallTimeOut() {
        logger.info("holdUpCallTimeOut()");
        if (this.isCalled()) {
            holdUpCall(0, R.string.call_state_disconnected,
                    false, 6);
            return;
        }
        // 时间超时
        holdUpCall(0, R.string.voip_video_not_answer_hint,
                true, 6);
    }

    /**
     * errorType is passed on as the holdUpCall status. Only 4 shows the extra toast, and for 4
     * holdUpCall leaves the state text unchanged. A reply with reason 3 is always sent.
     */
    public void holdUpCallForBadNet(int errorType) {
        logger.info("holdUpCallForBadNet()");
        if(errorType == 4){
            AndroidUtil.showShortToastNotUi(R.string.voip_video_incall_fail_net);
        }
        holdUpCall(errorType, R.string.voip_video_offline_hint, true, 3);
    }

    private void reLoadView() {
        if (CallVoipVideoActivity.instance != null) {
            CallVoipVideoActivity.instance.reLoadView();
        }
    }

    /**
     * The activity handles the terminate view when present. Without it, SIP is hung up here only
     * when the flag is true, which holdUpCall passes for reason 4.
     */
    private void loadTerminateCallView(boolean isCalling) {
        logger.debug("loadTerminateCallView...");

        if (CallVoipVideoActivity.instance != null) {
            CallVoipVideoActivity.instance.loadTerminateCallView();
        } else if (isCalling) {
            hangUpSipCall();
        }
    }

    /**
     * 挂断电话
     * 会销毁实例 在此处和其他地方不需要考虑实例被改变
     */
    public void holdUpCall(int status, int resId, boolean isReply, int reason) {
        toggleFontCamera();
        VoipVideoNotifications.cancelNotification();

        if(reason == 4){
            loadTerminateCallView(true);
        } else {
            loadTerminateCallView(false);
        }

        logger.info("holdUpCall()" + status);
        if (status != 4) {
            changeState(resId);
        }
        if (mSession == null) {
            // 此时page界面还在,所以置为结束
            exitCall();
            return;
        }

        if (mSession.isBeforeSipCall()) {
            // connect前
            if (isReply) {
                VoipVideoCallUtils.replyCall(
                        VoipManager.getInstance(),
                        this.mSidHigh, this.mSidLow, this.toCall,
                        1,
                        reason, this.freeswitchIp,
                        this.freeswitchPort);
            }

            setVoipSessionState(VoipSipSession.InvState.DISCONNECTED);
            mVoipRecordMg.endCallWithRecord(
                    false,mSession.getmStartTime(), mSession.getmEndTime(),
                    status, this.toCall, revSid, updateTime);
            exitCall();
        } else {
            // connect后
            if (isSipCalling() || isConnecting()) {
                if (isReply) {
                    VoipVideoCallUtils.replyCall(
                            VoipManager.getInstance(),
                            this.mSidHigh, this.mSidLow, this.toCall,
                            1,
                            VoipVideoCallUtils.TERMINATE_CALL,
                            this.freeswitchIp, this.freeswitchPort);
                }
                hangUpSipCall();
                setVoipSessionState(VoipSipSession.InvState.DISCONNECTED);
                mVoipRecordMg.endCallWithRecord(
                        true,mSession.getmStartTime(), mSession.getmEndTime(),
                        4L, this.toCall, revSid, updateTime);
            }
            exitCall();
        }
    }

    /**
     * When the configuration's front-camera flag reads false, defaulting to true if unset, the
     * camera is toggled once before teardown.
     */
    private void toggleFontCamera(){
        if (!NgnEngine.getInstance().getConfigurationService().getBoolean(
                NgnConfigurationEntry.GENERAL_USE_FFC, true)) {
            VoipQServerCommunicator.newInstance().toggleCamera();
        }
    }

    /**
     * 对方拒绝临时会话
     */
    public void rejectTempChat() {
        logger.info("rejectTempChat():he reject temp chat");
        if (!isCalling()) {
            exitCall();
            return;
        }
        holdUpCall(2, R.string.call_state_disconnected,
                false, 3);
    }

    /**
     * 注册失败执行的操作
     */
    private void holdUpCallNotRegister() {
        logger.info("holdUpCallNotRegister()");

        AndroidUtil.showShortToastNotUi(GlobalData.globalContext,
                R.string.voip_register_fail);

        holdUpCall(2, R.string.call_state_disconnected,
                true, 8);

    }

    /**
     * Returns the NGN hang-up result, or false when no AV session exists.
     */
    public boolean hangUpSipCall() {
        if (mAVSession != null) {
            logger.debug("hangUpSipCall...");
            return mAVSession.hangUpCall();
        }
        return false;
    }

    /**
     * A confirmed SIP call ends with status and reason 4, so the terminate view hangs up SIP. A
     * call still before SIP ends with status 2 and reason 3. With no active call, nothing happens.
     */
    public void forceHoldUp(){
        if(isSipCalling()){
            holdUpCall(4, R.string.call_state_disconnected,
                    false, 4);
        } else if(isCalling()){
            holdUpCall(2, R.string.call_state_disconnected,
                    false, 3);
        }
    }

    /**
     * 一些视频或音频对象关闭
     */
    private void cancelOtherSetting() {
        VoipVideoNotifications.cancelNotification();
        ConnectionChangeReceiver.setNetChangeCallBack(null);
        VoipModel.getInstance().setSpeakerOpen(false);
        VoipModel.getInstance().setMuteOpen(false);
    }

    /**
     * Guards against release before setIntent has created the session.
     */
    public void cancelMedia() {
        // 避免没有初始化时候的异常
        if (mSession != null) {
            mSession.releaseMedia();
        }
    }

    private void cancelTimer() {
        cancelBeatThread();
        cancelCallTimeOut();
    }

    /**
     * Lets callers tell whether a new call concerns the same peer as this one.
     */
    public boolean callSamePerson(long callerId) {
        logger.info("callSamePerson:" + (callerId == toCall));
        return callerId == toCall;
    }

    /**
     * 设置注册状态
     *
     * @param newState
     */
    public void setRegisterState(RegisterState newState) {
        synchronized (registerState) {
            registerState = newState;
        }
    }

    /**
     * Dispatches the registration result to the callee or caller handler; registerSucc below does
     * the same for success.
     */
    public void registerFail() {
        if (isCalled()) {
            regFailForIncome();
        } else {
            regFailForOutCall();
        }
    }

    public void registerSucc() {
        logger.debug("registerSucc:" + isCalled());
        if (isCalled()) {
            regSuccForIncome();
        } else {
            regSuccForOutCall();
        }
    }

    /**
     * Before the answer-to-register phase, and in any state other than ended or CONFIRMED, a
     * failure ends the call and replies reason 8. An ended or confirmed session ignores it.
     */
    private void regFailForIncome() {
        if (mSession.isBeforeConfirmedToRegister()) {
            logger.info("register():在接听之前注册失败...." + "：" + System.currentTimeMillis());
            holdUpCallNotRegister();
            return;
        } else if (mSession.isAfterEnded()) {
            // 通话已结束
            return;
        } else if (mSession.getCallState() == VoipSipSession.InvState.CONFIRMED) {
            return;
        }
        logger.info("register():被叫注册失败后回复对方自己注册失败：" + System.currentTimeMillis());
        holdUpCallNotRegister();
    }

    /**
     * Same decisions as regFailForIncome, for the caller side.
     */
    private void regFailForOutCall() {
        if (mSession.isBeforeConfirmedToRegister()) {
            logger.info("register():如果还对方还未接听,主叫注册失败");
            holdUpCallNotRegister();
            return;
        } else if (mSession.isAfterEnded()) {
            // 通话已结束
            return;
        } else if (mSession.getCallState() == VoipSipSession.InvState.CONFIRMED) {
            return;
        }
        logger.info("register():主叫注册失败后回复对方自己注册失败：");
        holdUpCallNotRegister();
    }

    /**
     * Always records REGISTRATION_OK. Before the answer it only records it, so a later takeCall
     * sees it and replies at once. An ended or confirmed session ignores it. In the remaining
     * case, the user answered while registering, so the TAKE_CALL that takeCall deferred is sent
     * now.
     */
    private void regSuccForIncome() {
        setRegisterState(RegisterState.REGISTRATION_OK);
        if (mSession.isBeforeConfirmedToRegister()) {
            logger.info("regSuccForIncome():被叫在接听之前注册成功...");
            return;
        } else if (mSession.isAfterEnded()) {
            // 通话已结束
            return;
        } else if (mSession.getCallState() == VoipSipSession.InvState.CONFIRMED) {
            return;
        }
        logger.info("regSuccForIncome():被叫在接听之后注册成功（接听之前的预注册没有成功的情况下）："
                + System.currentTimeMillis());
        VoipVideoCallUtils.replyCall(
                VoipManager.getInstance(),
                this.mSidHigh, this.mSidLow, this.toCall,
                1,
                VoipVideoCallUtils.TAKE_CALL,
                this.freeswitchIp, this.freeswitchPort);
    }

    /**
     * Mirrors regSuccForIncome for the caller. In the remaining case the peer answered while
     * registration was in progress, so the SIP call deferred by the TAKE_CALL ack is placed now.
     */
    private void regSuccForOutCall() {
        setRegisterState(RegisterState.REGISTRATION_OK);
        if (mSession.isBeforeConfirmedToRegister()) {
            logger.info("regSuccForOutCall():接听之前，主叫注册成功！");
            return;
        } else if (mSession.isAfterEnded()) {
            // 通话已结束
            return;
        } else if (mSession.getCallState() == VoipSipSession.InvState.CONFIRMED) {
            return;
        }
        logger.info("regSuccForOutCall():接听之后，主叫才注册成功！（主叫的预注册失败的情况下）");
        makeVideoCall("0" + String.valueOf(toCall));
    }

    /**
     * Without an AV session, the call fails with a toast and exits. With one, the activity becomes
     * its context and its reference count rises once, only if no context is set yet; voipUiDestory
     * undoes both.
     */
    public void initSipSession() {
        if (this.mAVSession == null) {
            logger.error(String.format(
                    "Cannot find audio/video session with id=%s", this.toCall));
            AndroidUtil.showShortToastNotUi(R.string.voip_call_fail);
            exitCall();
            return;
        }
        if (this.mAVSession.getContext() == null && CallVoipVideoActivity.instance != null) {
            mAVSession.incRef();
            mAVSession.setContext(CallVoipVideoActivity.instance);
        }
    }

    /**
     * The getters below report false when there is no session.
     */
    public boolean isSendingVideo() {
        if(mSession != null){
            return mSession.isSendingVideo();
        }
        return false;
    }

    public boolean isOtherIsOpenCamera() {
        if(mSession != null){
            return mSession.isOtherIsOpenCamera();
        }
        return false;
    }

    public boolean isOtherIsOpenMicrophone() {
        if(mSession != null){
            return mSession.isOtherIsOpenMicrophone();
        }
        return false;
    }

    /**
     * True only when neither this side sends video nor the peer's camera is marked open.
     */
    public boolean isCloseCameraAll() {
        return !isSendingVideo() && !isOtherIsOpenCamera();
    }

    public void setCurVoice(){

    }


    /**
     * Registration states held in registerState; the initial value is UNREGISTRATION_OK.
     */
    public enum RegisterState {
        REGISTRATION_NOK,
        UNREGISTRATION_OK,
        REGISTRATION_OK,
        REGISTRATION_INPROGRESS,
        UNREGISTRATION_INPROGRESS,
        UNREGISTRATION_NOK;
    }
}
