/*
 * Keeps a handler and a PersonInfo, but the success, failure and result callbacks all have empty
 * bodies, so no message reaches the handler.
 */
package com.ixvitro.bossmailQNew.activity.perInfo;

import android.os.Handler;

import com.ixvitro.comm.thread.data.IMessageCallBack;

public class MyInfoBindMessageCallback implements IMessageCallBack {

	private Handler handler;
	private PersonInfo personInfo;
	
	public MyInfoBindMessageCallback(Handler handler,PersonInfo personInfo) {
		this.handler = handler;
		this.personInfo = personInfo;
	}
	
	@Override
	public void doSendSuccess(byte[] result) {
		
	}

	@Override
	public void doSendFailure() {
		
	}

	@Override
	public void handleResult(byte[] result) {
		
	}
	
}
