/*
 * Reports the result of commenting on a feed. The comment and the reply bytes go to
 * FeedHandlerManager.executeFeedComment. With a Handler, codes 0 to 3 become messages 2011 to
 * 2014, and a failed send posts 2012, the same as code 1. Without a Handler nothing is posted, and
 * only code 2 has an effect, an update notice to FeedCache.
 */
package com.ixvitro.bossmailQNew.activity.feed.callback;

import android.os.Handler;

import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.entity.FeedComment;
import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

/**
 * 动态评论回调接口
 *
 */
public class CreateNewCommentCallback implements IMessageCallBack {
	
	private FeedComment comment;//动态评论对象
	private Handler handler;//处理动态对象
	public CreateNewCommentCallback(FeedComment _comment, Handler _handler){
		this.comment = _comment;
		this.handler = _handler;
	}
	
	@Override
	public void doSendFailure() {
		if (null != this.handler){
			this.handler.sendEmptyMessage(2012);
		}
	}

	@Override
	public void doSendSuccess(byte[] msg) {}

	@Override
	public void handleResult(byte[] failMsgByte) throws ConvertDataException {
		// 执行消息，返回结果
		long code = new FeedHandlerManager().executeFeedComment(this.comment, failMsgByte);
		// The manager call has already run by this point, so the reply is processed even when no
		// screen is listening; only the notification depends on the Handler.
		if (null != this.handler) {
			// 抛出消息
			if (0 == code) {// 成功
				this.handler.sendEmptyMessage(2011);
			} else if (1 == code) {// 失败
				this.handler.sendEmptyMessage(2012);
			} else if (2 == code) {
				this.handler.sendEmptyMessage(2013);
			} else if (3 == code) {
				this.handler.sendEmptyMessage(2014);
			}
		} else {
			if (2 == code) {
				// 没有界面处理时，通知动态缓存更新
				FeedCache.getInstance().noticeUpdateFeed();
			}
		}
	}
}
