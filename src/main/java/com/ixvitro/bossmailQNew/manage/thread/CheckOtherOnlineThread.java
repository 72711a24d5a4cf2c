/*
 * Runs a polling loop that sends an online check for the current call once at least 9 seconds have
 * passed since the last beat, but only while the loop is neither stopped nor paused. It tries the
 * audio call service first and falls back to the video communicator. After a send it notifies the
 * callback and pauses itself, so no further check goes out until setPause(false) is called. beat()
 * records when a heartbeat arrived, which restarts the 9-second wait.
 */
package com.ixvitro.bossmailQNew.manage.thread;

import com.ixvitro.bossmailQNew.activity.voip.callback.ICheckOnlineSendCallback;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.manage.VoipManager;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 检查对方是否在线的类
 *
 */
public class CheckOtherOnlineThread extends Thread {

	public static final int RECV_IN_TIME = 291; //有回应
	public static final int CHECK_IN_TIME_OUT = 292;//没回应
	
	private ICheckOnlineSendCallback iCheckOnlineSendCallback;
	
	/**
	 * Milliseconds since the epoch of the last beat. It starts at 0, so the first unpaused pass
	 * sees a huge elapsed time and sends at once.
	 */
	private volatile Long lastTime = 0L;
	private volatile Boolean isStop = false;
	private volatile Boolean isPause = false;
	private Logger logger = Logger.getLogger("");

	public static final long RECV_ONLINE_NOTICE_TIME = 20 * 1000; // 20s

	private VoipQServerCommunication voipService = VoipQServerCommunication.newInstance();
	private VoipQServerCommunicator voipVideoService = VoipQServerCommunicator.newInstance();

	public void setStop(Boolean isStop) {
		synchronized (this.isStop) {
			this.isStop = isStop;
		}
	}

	public void setPause(Boolean isPause) {
		synchronized (this.isPause) {
			this.isPause = isPause;
		}
		logger.debug("setPause():continue beat thread....");
	}

	public void setiCheckOnlineSendCallback(ICheckOnlineSendCallback iCheckOnlineSendCallback) {
		this.iCheckOnlineSendCallback = iCheckOnlineSendCallback;
	}

	@Override
	public void run() {
		while (!isStop) {
			// With lastTime 1000, a pass at 9999 waits because 8999 is under 9000, while a pass at
			// 10000 sends.
			if (!isPause && (System.currentTimeMillis() - this.lastTime) >= 9000L) {
				sendBeatCheck();
			}
		}
	}

	// 定时发送对方心跳
	private void sendBeatCheck() {
		if (voipService.isCalling) {
			try {
				// On the audio path the type argument is always 0. A send failure is only printed,
				// and the callback and pause still follow.
				VoipManager.getInstance().sendRequet(voipService.mSidHigh, voipService.mSidLow, voipService.toCall, Short.valueOf("0"), 30L, voipService.freeswitchIp , voipService.freeswitchPort);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(iCheckOnlineSendCallback != null){
				iCheckOnlineSendCallback.checkOnlineSend();
			}
			// Pausing after every send limits each resume to one request, even if no beat arrives.
			setPause(true);
		} else if (voipVideoService.isCalling()) {
			try {
				// The video path passes type 0 when GlobalData.isVoipAudio is set, otherwise 1.
				VoipManager.getInstance().sendRequet(voipVideoService.mSidHigh, voipVideoService.mSidLow, voipVideoService.toCall, Short.valueOf(GlobalData.isVoipAudio ? "0" : "1"), 30L, voipVideoService.freeswitchIp , voipVideoService.freeswitchPort);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(iCheckOnlineSendCallback!= null){
				iCheckOnlineSendCallback.checkOnlineSend();
			}
			setPause(true);
		}
	}

	public void beat() {
		logger.debug("beat() heart :" + this.lastTime);
		synchronized (this.lastTime) {
			this.lastTime = System.currentTimeMillis();
		}
	}

}
