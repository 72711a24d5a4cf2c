/*
 * Send callback for contact search messages: it ignores reply bytes and send success, and posts
 * message 275 to the handler only when sending fails.
 */
package com.ixvitro.bossmailQNew.activity.findfriend;

import android.os.Handler;

import com.ixvitro.comm.thread.data.IMessageCallBack;

public class FindFriendMessageCallback implements IMessageCallBack {

	private Handler handler;
	
	public FindFriendMessageCallback(Handler _handler) {
		handler = _handler;
	}
	
	@Override
	public void handleResult(byte[] b) {
	}
	
	@Override
	public void doSendSuccess(byte[] msg) {
		
	}
	
	@Override
	public void doSendFailure() {
		handler.sendEmptyMessage(275);
	}
}
