/*
 * Posts empty message 152 to the handler when the send succeeds and 153 when it fails; the
 * response bytes are not read, and handleResult is empty.
 */
package com.ixvitro.bossmailQNew.activity.perInfo;

import android.os.Handler;

import com.ixvitro.comm.thread.data.IMessageCallBack;

public class HeadPicMessageCallback implements IMessageCallBack {
	private Handler handler;
	
	public HeadPicMessageCallback(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void doSendSuccess(byte[] result) {
		handler.sendEmptyMessage(152);
	}

	@Override
	public void doSendFailure() {
		handler.sendEmptyMessage(153);
	}

	@Override
	public void handleResult(byte[] result) {
		
	}

}
