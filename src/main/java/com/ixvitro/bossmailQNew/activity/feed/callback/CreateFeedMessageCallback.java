/*
 * Turns the outcome of publishing a new feed into Handler messages. A failed send posts 2004. A
 * server reply goes, with the Feed given at construction, to
 * FeedHandlerManager.executePublishNewFeed, and its code 0 to 4 maps one-to-one onto messages 2003
 * to 2007. Any other code posts nothing, and doSendSuccess ignores the bytes.
 */
package com.ixvitro.bossmailQNew.activity.feed.callback;

import android.os.Handler;

import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

/**
 * 发布新动态的消息回调
 */
public class CreateFeedMessageCallback implements IMessageCallBack {
	
	private Feed feedMsg;//新动态对象
	private Handler handler;//处理动态对象
	
	public CreateFeedMessageCallback(Feed _feedMsg, Handler _handler){
		this.feedMsg = _feedMsg;
		this.handler = _handler;
	}

	@Override
	public void doSendFailure() {
		// Posts the same message as result code 1, so a failed send and a failed publish look
		// alike to the screen.
		this.handler.sendEmptyMessage(2004);
	}

	@Override
	public void doSendSuccess(byte[] msg) {
	}

	@Override
	public void handleResult(byte[] msgBytes) throws ConvertDataException {
		// 处理发布结果，按返回码通知界面
		long code = new FeedHandlerManager().executePublishNewFeed(this.feedMsg, msgBytes);
		
		if (code == 0){//成功
			this.handler.sendEmptyMessage(2003);
		} else if (code == 1) { // 失败
			this.handler.sendEmptyMessage(2004);
		} else if (code == 2) {
			this.handler.sendEmptyMessage(2005);
		} else if (code == 3) {
			this.handler.sendEmptyMessage(2006);
		} else if (code == 4){
			this.handler.sendEmptyMessage(2007);
		}
	}

}
