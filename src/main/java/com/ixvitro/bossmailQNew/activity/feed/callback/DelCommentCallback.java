/*
 * Handles the reply to cancelling a comment by passing the comment id from construction and the
 * reply bytes to FeedHandlerManager.executeCancelComment. The result is discarded, no screen is
 * notified, and both send outcomes do nothing.
 */
package com.ixvitro.bossmailQNew.activity.feed.callback;

import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

/**
 * 取消评论回调接口
 * 
 *
 */
public class DelCommentCallback implements IMessageCallBack {
	private long commentId;

	public DelCommentCallback(long _commentId) {
		this.commentId = _commentId;
	}

	@Override
	public void doSendFailure() {
		// 取消消息发送不成功,什么都不需要做
	}

	@Override
	public void doSendSuccess(byte[] failMsgByte) {
		// 取消消息发送成功,什么都不需要做
	}

	@Override
	public void handleResult(byte[] failMsgByte) throws ConvertDataException {
		// 执行消息
		FeedHandlerManager manager = new FeedHandlerManager();
		manager.executeCancelComment(this.commentId, failMsgByte);
	}
}
