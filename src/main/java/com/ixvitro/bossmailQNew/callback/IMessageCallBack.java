package com.ixvitro.bossmailQNew.callback;

public interface IMessageCallBack {

	void handleResult(byte[] buffer);
	
	void doSendSuccess(byte[] packet);
	
	void doSendFailure();

}
