/*
 * Extends the shared message callback with hooks for a received reply buffer and for send success
 * or failure.
 */
package com.ixvitro.bossmailQNew.callback;

import com.ixvitro.comm.thread.data.ConvertDataException;

public interface IMessageCallBack extends com.ixvitro.comm.thread.data.IMessageCallBack {

	void handleResult(byte[] buffer) throws ConvertDataException;
	
	void doSendSuccess(byte[] packet);
	
	void doSendFailure();

}
