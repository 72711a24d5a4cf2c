/*
 * Times an outgoing or incoming call attempt one second per tick and acts when the limit passes.
 * If the call is still before CONFIRMED, it cancels media, timers and the heartbeat and sends an
 * auto-cancel reply (outgoing), or records a finished call (incoming). Once confirmed, it hangs up
 * as a network failure instead. The runnable decides which case applies and posts a message, and
 * the handler performs the action. The loop also stops early when an active voip service appears
 * or a temp chat is rejected.
 */
package com.ixvitro.bossmailQNew.activity.voip.manager;

import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.voip.comm.VoipConstant;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipAudioModel;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipCallUtils;
import com.ixvitro.bossmailQNew.activity.voip.widgets.VoipDialog;
import com.ixvitro.bossmailQNew.manage.VoipManager;

import org.apache.log4j.Logger;

/**
 * voip 呼叫
 */
public class VoipCallManager {
    //已呼叫时长，从开始呼叫时开始计时
    public long callingTime = 0;
    //呼叫超时的定时器
    public Handler timerHandler;
    public Runnable timerRunnable;
    private Logger logger = Logger.getLogger("");

    /**
     * 呼叫超时计时，超过time毫秒后按超时处理
     */
    public void callTimeOut(final long time) {
        // The count is reset so that a repeated call starts from zero.
        callingTime = 0;
        //开始定时
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The singleton's state is re-read on each message; if the call is no longer in
                // progress, the timeout is ignored and the UI is told TO_BACK.
                VoipQServerCommunication voipService = VoipQServerCommunication.newInstance();
                if (!voipService.isCalling) {
                    logger.error("callTimeOut():voipservice is null");
                    voipService.updateActivity(VoipConstant.TO_BACK);
                    return;
                }
                switch (msg.what) {
                    // The call had got past confirmation, so the timeout is treated as a lost
                    // connection.
                    case VoipConstant.ON_GOING_TIME_OUT:
                        voipService.holdUpCallFailNet();
                        VoipDialog.ongoingTimeOutForDialog();
                        break;
                    case VoipConstant.CALLING_TIME_OUT:
                        // An outgoing call is cancelled locally and the peer is told it was
                        // auto-cancelled. Any other case only writes a finished-call record.
                        if (voipService.isCalling&&voipService.voipInfo.isOut()) {
                            voipService.cancelMedia();
                            voipService.cancelCallTimeOut();
                            voipService.cancelBeatThread();
                            VoipDialog.callingTimeOutForDialog();
                            VoipCallUtils.replyCall(VoipManager.getInstance(), voipService.mSidHigh, voipService.mSidLow,
                                    voipService.toCall, (short) 0, VoipCallUtils.INVITE_CALL_AUTO_CANCEL, voipService.freeswitchIp, voipService.freeswitchPort);
                        } else {
                            logger.info("callTimeOut()...呼叫超时，请求自动取消");
                            voipService.voipCallRecordManager.finishCall(false, false, 0, 0, 0, voipService.toCall, voipService.revSid,voipService.updateTime, false,false);
                        }

                        break;
                }
            }
        };
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // With time 30000, runs see 0 through 30000 without firing; the run that sees
                // 31000 fires, about 31 seconds after the start.
                if (callingTime > time) {
                    VoipQServerCommunication voipService = VoipQServerCommunication.newInstance();
                    if (!voipService.isCalling) {
                        voipService.updateActivity(VoipConstant.TO_BACK);
                        logger.error("callTimeOut():voipservice is null");
                        return;
                    }
                    if (voipService.voipInfo.isBeforeConfirmed()) {
                        timerHandler.sendEmptyMessage(VoipConstant.CALLING_TIME_OUT);
                    } else {
                        timerHandler.sendEmptyMessage(VoipConstant.ON_GOING_TIME_OUT);
                    }
                    // The running instance is not reposted, so the loop ends after sending the
                    // message.
                    timerHandler.removeCallbacks(this);
                } else {
                    // An active voip service means the call was answered, so the timer is fully
                    // cancelled and its fields are cleared.
                    if (VoipAudioModel.getInstance().getServiceVoiping() != null) {
                        cancelCallTimeOut();
                       return;
                    }
                    // Returning without reposting ends the loop, but timerHandler and
                    // timerRunnable keep their values.
                    if(VoipAudioModel.getInstance().isRejectTempChat()){
                        VoipQServerCommunication.newInstance().rejectTempChat();
                        return;
                    }
                    callingTime += 1000;
                    timerHandler.postDelayed(this, 1000);
                }
            }
        };
        // The first tick runs immediately, with callingTime at 0.
        timerHandler.postDelayed(timerRunnable, 0);
    }

    /**
     * 关闭呼叫超时计时
     */
    public void cancelCallTimeOut() {
        // Both fields are nulled, so a second call to this method does nothing.
        if (timerHandler != null && timerRunnable != null) {
            timerHandler.removeCallbacks(timerRunnable);
            timerRunnable = null;
            timerHandler = null;
            callingTime = 0;
        }
    }
}
