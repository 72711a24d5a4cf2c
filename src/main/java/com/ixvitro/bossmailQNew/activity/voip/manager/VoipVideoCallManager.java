/*
 * Times out dialing or an ongoing call. A Runnable on a Handler adds 1000 ms to callingTime per
 * tick, and once it passes maxTime it sends a message to the same Handler, whose handleMessage
 * hangs up. The Handler is created with the no-argument constructor, so callTimeOut must run on a
 * thread with a Looper. Ticking stops early through cancelCallTimeOut once a SIP call is active.
 */
package com.ixvitro.bossmailQNew.activity.voip.manager;

import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.voip.comm.VoipConstant;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;

import org.apache.log4j.Logger;

public class VoipVideoCallManager {
	
	public Handler timerHandler;
	
	public Runnable timerRunnable;
	
	public Long callingTime = 0L;
	
	private Logger logger = Logger.getLogger("");
	
	public void callTimeOut(final long maxTime){
		
		synchronized (callingTime) {
			
			callingTime = 0L;
		}
		
		// If the communicator is no longer calling, exitCall runs whatever the message is.
		// CALLING_TIME_OUT hangs up only while still dialing, and ON_GOING_TIME_OUT uses
		// holdUpCallForBadNet(4).
		timerHandler = new Handler(){
		
			@Override
			public void handleMessage(Message msg) {
				
				VoipQServerCommunicator voipQServer = VoipQServerCommunicator.newInstance();
				
				if(!voipQServer.isCalling()){
					
					logger.error("callTimeOut()");
					
					voipQServer.exitCall();
					
					return;
				}
			
				switch (msg.what) {
				case VoipConstant.CALLING_TIME_OUT:
					
					if(voipQServer.isDialing()){	
						
						voipQServer.holdUpCallTimeOut();
					}
					
					break;
				
				case VoipConstant.ON_GOING_TIME_OUT:
					
					voipQServer.holdUpCallForBadNet(4);
					
					break;	
				}
			}
		};
		
		timerRunnable = new Runnable() {
			
			@Override
			public void run() {

				// With maxTime 30000, runs 1 to 31 see 0 to 30000. Run 32 sees 31000 and fires,
				// about 31 seconds after start.
				if (callingTime > maxTime) {
					
					if(!VoipQServerCommunicator.newInstance().isCalling()){
						
						VoipQServerCommunicator.newInstance().exitCall();
						
						return;
					}
					
					if (VoipQServerCommunicator.newInstance().isDialing())
						timerHandler.sendEmptyMessage(VoipConstant.CALLING_TIME_OUT);
					else
						timerHandler.sendEmptyMessage(VoipConstant.ON_GOING_TIME_OUT);

					timerHandler.removeCallbacks(this);
					
				} else {

					// Once a SIP call is active, the timer is cancelled and both fields are set to
					// null.
					if(VoipQServerCommunicator.newInstance().isSipCalling()){
		
						cancelCallTimeOut();
						
						return;
					}

					synchronized (callingTime) {
						 callingTime += 1000;
					}

					timerHandler.postDelayed(this, 1000);
				}
			}
		};

		timerHandler.postDelayed(timerRunnable, 0);
	}
	
	/**
	 * A second call finds both fields null and does nothing.
	 */
	public void cancelCallTimeOut(){
		
		if(timerHandler != null && timerRunnable != null){
			
			timerHandler.removeCallbacks(timerRunnable);
			timerRunnable = null;
			timerHandler = null;
			
			synchronized (callingTime) {
				callingTime = 0L;
			}
		}
	}

}
