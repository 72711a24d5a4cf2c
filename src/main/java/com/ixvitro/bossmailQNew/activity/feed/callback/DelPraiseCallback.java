/*
 * Handles the reply to cancelling a like by passing the id from construction and the reply bytes
 * to FeedHandlerManager.executeCancelPraise. The result is ignored, no Handler is involved, and
 * both send callbacks are empty.
 */
package com.ixvitro.bossmailQNew.activity.feed.callback;

import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

/**
 * 取消点赞回调接口
 * 
 *
 */
public class DelPraiseCallback implements IMessageCallBack {
	private long id;

	public DelPraiseCallback(long _id) {
		this.id = _id;
	}

	@Override
	public void doSendFailure() {}

	@Override
	public void doSendSuccess(byte[] failMsgByte) {}

	@Override
	public void handleResult(byte[] failMsgByte) throws ConvertDataException {
		FeedHandlerManager manager = new FeedHandlerManager();
		// 执行消息
		manager.executeCancelPraise(this.id, failMsgByte);
	}
}
