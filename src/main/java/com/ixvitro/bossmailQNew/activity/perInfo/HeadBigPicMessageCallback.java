/*
 * Reports the outcome of a send to the handler: success posts empty message 154 and failure posts
 * 155. The response bytes are ignored, and handleResult does nothing.
 */
package com.ixvitro.bossmailQNew.activity.perInfo;

import android.os.Handler;

import com.ixvitro.comm.thread.data.IMessageCallBack;

public class HeadBigPicMessageCallback implements IMessageCallBack {
	private Handler handler;
	
	public HeadBigPicMessageCallback(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void doSendSuccess(byte[] result) {
		handler.sendEmptyMessage(154);
	}

	@Override
	public void doSendFailure() {
		handler.sendEmptyMessage(155);
	}

	@Override
	public void handleResult(byte[] result) {
		
	}

}
