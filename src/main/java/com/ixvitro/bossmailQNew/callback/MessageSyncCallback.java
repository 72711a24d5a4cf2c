/*
 * When the sync request for a conversation has been sent, it records that conversation's id with
 * MessageSyncManager. Send failures and replies are ignored, and the reply bytes are never read.
 */
package com.ixvitro.bossmailQNew.callback;

import com.ixvitro.bossmailQNew.manage.chat.MessageSyncManager;
import com.ixvitro.comm.thread.data.IMessageCallBack;

/**
 * 消息同步的回调
 */
public class MessageSyncCallback implements IMessageCallBack {

	private long basechatId;
	
	public MessageSyncCallback(long basechatId){
		this.basechatId = basechatId;
	}
	
	@Override
	public void doSendSuccess(byte[] result) {
		MessageSyncManager.addCallbackBcId(basechatId);
	}

	@Override
	public void doSendFailure() {
		
	}
	

	@Override
	public void handleResult(byte[] result) {
	}

}
