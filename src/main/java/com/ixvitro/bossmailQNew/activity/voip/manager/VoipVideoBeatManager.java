/*
 * Watches whether the video-call peer is still sending heartbeats, using the application's Handler
 * as a one-second ticker. curRevTime counts milliseconds without a heartbeat, and setIsRev(true)
 * marks one as received so the next tick resets the count. For outgoing calls, beatThread runs a
 * CheckOtherOnlineThread whose send callback starts the ticker. For incoming calls, revBeatThread
 * starts the ticker at once. Once the count passes 20000 ms, the call may be hung up through
 * holdUpCallForBadNet, and cancelBeatThread stops both the ticker and the thread.
 */
package com.ixvitro.bossmailQNew.activity.voip.manager;

import android.os.Handler;
import android.util.Log;

import com.ixvitro.bossmailQNew.activity.voip.callback.ICheckOnlineSendCallback;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.manage.thread.CheckOtherOnlineThread;
import com.ixvitro.bossmailQNew.service.CrashApplication;

import org.apache.log4j.Logger;

public class VoipVideoBeatManager {
	
	private Runnable otherOnlineRunnable;
	
	/**
	 * The handler comes from the application at construction, so both runnables run on that
	 * handler's thread.
	 */
	private Handler mHandler = ((CrashApplication) GlobalData.appContext.getApplication()).getApplicationHandler();
	
	/**
	 * The count starts at 0 and grows by 1000 per tick. It is still 20000 on the 21st run and
	 * reaches 21000 by the 22nd, so the timeout hits about 21 seconds after the last reset.
	 */
	private Long curRevTime = 0L;
	
	private CheckOtherOnlineThread checkOnlineThread;
	
	private Boolean isRev = false;
	
	private Logger logger = Logger.getLogger("");
	
	// 判断对方是否处于在线状态
	public void beatThread() {
		
		checkOnlineThread = new CheckOtherOnlineThread();
		
		checkOnlineThread.setStop(false);
		checkOnlineThread.setPause(false);
		
		checkOnlineThread.beat();
		
		// Each successful send posts the ticker at once, so the ticker restarts after every beat.
		checkOnlineThread.setiCheckOnlineSendCallback(new ICheckOnlineSendCallback() {
			
			@Override
			public void checkOnlineSend() {
				
				logger.info("checkOnlineSend():send beat success...");
				
				mHandler.postDelayed(otherOnlineRunnable, 0);
			}
		});
		
		checkOnlineThread.start();
		
		otherOnlineRunnable = new Runnable() {
			
			@Override
			public void run() {
				Log.d("VoipService:", "outgoing beatThread is timeout?:"+String.valueOf(curRevTime));
				
				// After a timeout the runnable is not posted again, so ticking stops.
				if (curRevTime > 20000L) {
					// time_out
					logger.info("outcall beatThread other are not online...:");
					
					if(!VoipQServerCommunicator.newInstance().isConnecting() && !VoipQServerCommunicator.newInstance().isSipCalling()){
						
						// Code 0 is used when neither connecting nor SIP calling; otherwise code 4
						// is used.
						VoipQServerCommunicator.newInstance().holdUpCallForBadNet(0);
						
					}else{
						
						VoipQServerCommunicator.newInstance().holdUpCallForBadNet(4);	
					}
				}else {
					// On a received beat, the count and flag reset and the pending tick is
					// removed. The thread is then asked to beat and unpause, and the next send
					// callback restarts the ticker.
					if(isRev){
						
						synchronized (curRevTime) {
							curRevTime = 0L;
						}
						
						setIsRev(false);
						
						mHandler.removeCallbacks(otherOnlineRunnable);
						
						if(checkOnlineThread != null){
							
							checkOnlineThread.beat();
							checkOnlineThread.setPause(false);
						}
						
						logger.info("outcall beatThread other are online...:");
						
						return;
					}
					
					synchronized (curRevTime) {
						curRevTime += 1000;
					}
					
					mHandler.postDelayed(this, 1000);
				}
			}
		};
		
	}
	
	public void revBeatThread(){
		
		otherOnlineRunnable = new Runnable() {
			
			@Override
			public void run() {
				
				Log.d("VoipService:", "incoming revBeatThread is timeout?:"+String.valueOf(curRevTime));
				
				// Same 20000 ms limit as the outgoing ticker.
				if (curRevTime > 20000L) {
					// time_out
					logger.info("incoming:revBeatThread other are not online");
					
					// An incoming timeout hangs up only while connecting or SIP calling. Otherwise
					// the ticker just ends.
					if(VoipQServerCommunicator.newInstance().isConnecting() || VoipQServerCommunicator.newInstance().isSipCalling()){
						
						VoipQServerCommunicator.newInstance().holdUpCallForBadNet(4);
						
					}
				} else {
					if(isRev){
						
						synchronized (curRevTime) {
							curRevTime = 0L;
						}
						
						setIsRev(false);
						
						logger.info("incoming:revBeatThread other are online");
						
						// Unlike the outgoing path, the ticker reposts itself right away after a
						// beat and keeps running until timeout or cancel.
						mHandler.postDelayed(otherOnlineRunnable, 0);
						
						return;
					}
					
					synchronized (curRevTime) {
						curRevTime += 1000;
					}
					
					mHandler.postDelayed(this, 1000);
				}
			}
		};
		
		mHandler.postDelayed(otherOnlineRunnable, 0);
	}
	
	public void setIsRev(Boolean isRev){
		
		synchronized (this.isRev) {
			this.isRev = isRev;
		}
		
	}
	
	/**
	 * Removes the pending tick and resets the count. It also stops and pauses the thread, and
	 * drops both references so a later beatThread builds new ones.
	 */
	public void cancelBeatThread() {
		
		if(mHandler!=null && otherOnlineRunnable != null){
			mHandler.removeCallbacks(otherOnlineRunnable);
			
			synchronized (curRevTime) {
				curRevTime = 0L;
			}
			
			otherOnlineRunnable = null;
		}
		
		if(checkOnlineThread != null){
			
			checkOnlineThread.setStop(true);
			checkOnlineThread.setPause(true);
			checkOnlineThread = null;
		}
		
	}
	
}
