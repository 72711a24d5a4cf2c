/*
 * Every method is empty, so sends and replies that use this callback have no effect here.
 */
package com.ixvitro.bossmailQNew.activity.feed.callback;

import com.ixvitro.comm.thread.data.IMessageCallBack;

public class FeedFriendSyncPageCallback implements IMessageCallBack {


	public FeedFriendSyncPageCallback(){
		
	}
	
	@Override
	public void doSendFailure() {
		
	}

	@Override
	public void doSendSuccess(byte[] msg) {

	}

	@Override
	public void handleResult(byte[] msgBytes) {
	}

}
