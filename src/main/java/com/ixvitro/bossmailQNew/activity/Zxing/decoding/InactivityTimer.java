package com.ixvitro.bossmailQNew.activity.Zxing.decoding;

import android.os.Handler;

/**
 * Posts a message to the handler after a period of inactivity.
 *
 */
public final class InactivityTimer 
{
	/**
	 * Handler delays are in milliseconds, so this is 300000 ms, which is 5 minutes.
	 */
	private static final int INACTIVITY_DELAY_MILLIS = 5 * 60 * 1000;
	private final Handler handler;
	
	public InactivityTimer(Handler handler) 
	{
		this.handler = handler;
	}

	/**
	 * Each call removes any pending message 7 and queues a new one. shutdown() removes all of
	 * them.
	 */
	public void onActivity()
	{
	    handler.removeMessages(7);
	    handler.sendEmptyMessageDelayed(7, INACTIVITY_DELAY_MILLIS);
	}

	public void shutdown() {
		handler.removeMessages(7);
	}


}
