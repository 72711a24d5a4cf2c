/*
 * Reports a feed update sync to a Handler. A failed send posts 2062; a reply is synced through
 * FeedHandlerManager.executeFeedUpdateListSync, and then 2061 is posted.
 */
package com.ixvitro.bossmailQNew.activity.feed.callback;

import android.os.Handler;

import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

/**
 * 获取新动态回调接口
 * 
 * 
 */
public class FeedUpdateSelectCallback implements IMessageCallBack {

	private Handler handler;// 视图控制对象

	public FeedUpdateSelectCallback(Handler _handler) {
		this.handler = _handler;
	}

	@Override
	public void doSendFailure() {
		// 抛出消息，获取新动态请求发送不成功
		this.handler.sendEmptyMessage(2062);
	}

	@Override
	public void doSendSuccess(byte[] msg) {}

	@Override
	public void handleResult(byte[] failMsgByte) throws ConvertDataException {
		// 执行同步
		FeedHandlerManager feedHandlerManager = new FeedHandlerManager();
		// 2061 is posted whatever the sync result is. Only a ConvertDataException thrown here
		// skips it, because the exception leaves the method first.
		feedHandlerManager.executeFeedUpdateListSync(failMsgByte);
		// 发送获取更新同步成功消息
		this.handler.sendEmptyMessage(2061);
	}
}
