/*
 * Runs a once-per-second poll on the application handler that counts time since the other party's
 * last heartbeat. If the count passes 20000 during a live call, it reports a network failure and
 * hangs up. On the calling side, beatThread starts a CheckOtherOnlineThread whose successful sends
 * each start a polling round. On the receiving side, revBeatThread polls continuously instead.
 * Both modes share curRevTime, isRev and otherOnlineRunnable, so starting one replaces the other's
 * runnable, and cancelBeatThread tears down both.
 */
package com.ixvitro.bossmailQNew.activity.voip.manager;

import android.os.Handler;
import android.util.Log;

import com.ixvitro.bossmailQ.csipsimple.api.SipCallSession;
import com.ixvitro.bossmailQNew.activity.voip.callback.ICheckOnlineSendCallback;
import com.ixvitro.bossmailQNew.activity.voip.comm.VoipConstant;
import com.ixvitro.bossmailQNew.activity.voip.entity.VoipSession;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;
import com.ixvitro.bossmailQNew.activity.voip.widgets.VoipDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.manage.thread.CheckOtherOnlineThread;
import com.ixvitro.bossmailQNew.service.CrashApplication;

import org.apache.log4j.Logger;

/**
 * Voip 心跳检测
 */
public class VoipBeatManager {
    /**
     * Counted in polling ticks rather than wall-clock time: each tick without a heartbeat adds
     * 1000. It is reset to 0 when a heartbeat is seen or the poll is cancelled.
     */
    private long curRevTime = 0;
    /**
     * Nothing in this class sets this true; the poll reads it as "a heartbeat arrived since the
     * last tick" and clears it after use.
     */
    public boolean isRev = false;
    /**
     * 检测几次未收到心跳检测接口就认为对方心跳不在线
     */
    private Runnable otherOnlineRunnable;
    //向对方发送心跳信号的线程
    private CheckOtherOnlineThread checkOtherOnlineThread;
    /**
     * Every runnable here is posted to this one application handler, so the ticks and their
     * updates to curRevTime run one after another on its thread.
     */
    private Handler mHandler = ((CrashApplication) GlobalData.appContext.getApplication()).getApplicationHandler();
    private Logger logger = Logger.getLogger("");


    /**
     * 主叫心跳线程
     * 通过curRevTime来统一控制app心跳检测时间及返回信息
     * 心跳接口接收超时20秒，则发心跳接口断线信号并取消通话
     */
    public void beatThread(final VoipSession voipInfo,final SipCallSession callInfo) {

        // The field is overwritten, so a thread from an earlier call is stopped only if
        // cancelBeatThread ran before this.
        checkOtherOnlineThread = new CheckOtherOnlineThread();
        checkOtherOnlineThread.setStop(false);
        checkOtherOnlineThread.setPause(false);
        checkOtherOnlineThread.beat();//确保产生对比数据之后再向对方发送心跳
        //心跳检测线程
        checkOtherOnlineThread.setiCheckOnlineSendCallback(new ICheckOnlineSendCallback() {
            @Override
            public void checkOnlineSend() {
                logger.info("checkOnlineSend():send beat success...");
                // Each successful send starts a new polling round; a delay of 0 queues it behind
                // work already pending on the handler.
                mHandler.postDelayed(otherOnlineRunnable,0);
            }
        });
        checkOtherOnlineThread.start();
        otherOnlineRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("VoipService:","outgoing beatThread is timeout?:"+curRevTime);
                // Starting from 0, the run that sees 20000 still takes the else branch and adds
                // another 1000. The next run sees 21000 and times out, about 21 seconds after
                // polling began.
                if (curRevTime > 20000) {
                    // The hang-up happens only when the call is ongoing or in CONFIRMED or
                    // CONNECTING; otherwise nothing is reposted and polling simply ends.
                    logger.info("outcall beatThread other are not online...:");
                    //对方心跳不在线
                    if (callInfo != null && callInfo.isOngoing()
                            || voipInfo.getCallState()==VoipSession.InvState.CONFIRMED
                            || voipInfo.getCallState()==VoipSession.InvState.CONNECTING){
                        //点对点通话，对方心跳不在线取消通话
                        VoipQServerCommunication voipService = VoipQServerCommunication.newInstance();
                        voipService.updateActivity(VoipConstant.ONGOING_NET_FAILED);
                        voipService.holdUpCallFailNet();
                        VoipDialog.ongoingTimeOutForDialog();
                    }
                } else {
                    if (isRev) {
                        curRevTime = 0;
                        isRev = false;
                        // This drops any queued copy of the runnable, such as one posted by a
                        // second checkOnlineSend. Calling beat() and unpausing then hand control
                        // back to the sender thread, whose next successful send restarts this
                        // loop.
                        mHandler.removeCallbacks(otherOnlineRunnable);
                        if(checkOtherOnlineThread!=null){
                            checkOtherOnlineThread.beat();
                            checkOtherOnlineThread.setPause(false);
                        }
                        logger.info("outcall beatThread other are online...:");
                        return;
                    }
                    curRevTime += 1000;
                    // No heartbeat yet: count one more second and check again.
                    mHandler.postDelayed(this, 1000);
                }
            }
        };

    }


    /**
     * 被叫心跳接收线程
     * 心跳接口接收超时20秒，则取消通话
     */

    public void revBeatThread(final VoipSession voipInfo,final SipCallSession callInfo) {
        // The receiving side has no sender thread, so this loop is started directly and keeps
        // itself running.
        otherOnlineRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("VoipService:","incoming revBeatThread is timeout?:"+curRevTime);
                if (curRevTime > 20000) {
                    logger.info("incoming:revBeatThread other are not online"+voipInfo.getCallState());
                    //对方心跳不在线
                    if (callInfo!=null&&callInfo.isOngoing()
                            ||voipInfo.getCallState()==VoipSession.InvState.CONFIRMED||voipInfo.getCallState()==VoipSession.InvState.CONNECTING){
                        //点对点通话，对方心跳不在线取消通话
                        VoipQServerCommunication voipService = VoipQServerCommunication.newInstance();
                        voipService.updateActivity(VoipConstant.ONGOING_NET_FAILED);
                        // The receiving side hangs up with holdUpCall(-1) rather than
                        // holdUpCallFailNet, which the calling side uses.
                        voipService.holdUpCall(-1);
                        VoipDialog.ongoingTimeOutForDialog();
                    }
                } else {
                    if (isRev) {
                        curRevTime = 0;
                        isRev = false;
                        logger.info("incoming:revBeatThread other are online");
                        // After a heartbeat the poll reposts itself at once with the counter back
                        // at 0, so monitoring never stops between heartbeats.
                        mHandler.postDelayed(otherOnlineRunnable, 0);
                        return;
                    }
                    curRevTime += 1000;
                    mHandler.postDelayed(this, 1000);
                }
            }
        };
        mHandler.postDelayed(otherOnlineRunnable, 0);
    }

    /**
     * 关闭心跳检测线程
     */
    public void cancelBeatThread() {
        // The counter is cleared only when a runnable existed; isRev is left as it was.
        if (mHandler != null && otherOnlineRunnable != null) {
            mHandler.removeCallbacks(otherOnlineRunnable);
            curRevTime = 0;
            otherOnlineRunnable = null;
        }
        if(checkOtherOnlineThread!=null){
            // Stops and pauses the sender thread and drops the reference; a later beatThread
            // always builds a fresh one.
            checkOtherOnlineThread.setStop(true);
            checkOtherOnlineThread.setPause(true);
            checkOtherOnlineThread = null;
        }
    }

}
