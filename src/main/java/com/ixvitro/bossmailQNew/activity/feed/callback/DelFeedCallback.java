/*
 * Reports the result of deleting a feed through a Handler. A failed send posts 2032. A reply goes
 * with the feed id to FeedHandlerManager.executeDelFeed, and codes 0 to 3 map to messages 2031 to
 * 2034; any other code posts nothing.
 */
package com.ixvitro.bossmailQNew.activity.feed.callback;

import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

/**
 * 删除动态回调接口
 * 
 *
 */
public class DelFeedCallback implements IMessageCallBack {

	private long feedId;//动态id
	private Handler handler;//处理动态对象
	
	public DelFeedCallback(long _feedId, Handler handle){
		this.feedId = _feedId;
		this.handler = handle;
	}
	@Override
	public void doSendFailure() {
		// 抛出消息
		this.handler.sendEmptyMessage(2032);
	}

	@Override
	public void doSendSuccess(byte[] msg) {}

	@Override
	public void handleResult(byte[] msgStr) throws ConvertDataException {
		FeedHandlerManager feedManager = new FeedHandlerManager();
		long code = feedManager.executeDelFeed(this.feedId, msgStr);

		// 抛出消息
		if (code == 0) {// 成功
			// Only the success message carries data: the deleted feed's id, autoboxed to a Long in
			// obj, so the receiver learns which feed was removed.
			Message message = new Message();
			message.what = 2031;
			message.obj = this.feedId;
			this.handler.sendMessage(message);
		} else if (code == 1) {// 失败
			this.handler.sendEmptyMessage(2032);
		} else if (code == 2) {
			this.handler.sendEmptyMessage(2033);
		} else if (code == 3) {
			this.handler.sendEmptyMessage(2034);
		}
	}

}
