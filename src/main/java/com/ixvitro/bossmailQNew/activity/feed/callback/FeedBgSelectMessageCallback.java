/*
 * Passes a FeedBgSelect reply, together with the contact id and update time fixed at construction,
 * to FeedHandlerManager.executeFeedBgSelect. Its result is not used, nothing is posted to a
 * screen, and the send failure and success callbacks do nothing.
 */
package com.ixvitro.bossmailQNew.activity.feed.callback;

import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

public class FeedBgSelectMessageCallback implements IMessageCallBack {
	private long contactid;
	private long update_time;

	public FeedBgSelectMessageCallback(long contactid,long updateTime){
		this.contactid = contactid;
		this.update_time = updateTime;
	}

	@Override
	public void doSendFailure() {
	}

	@Override
	public void doSendSuccess(byte[] msg) {
	}

	@Override
	public void handleResult(byte[] msgBytes) throws ConvertDataException {
		FeedHandlerManager manager = new FeedHandlerManager();
		manager.executeFeedBgSelect(this.contactid,this.update_time,msgBytes);
	}

}
