/*
 * Handles the server reply to a like, which is held as a FeedComment. Only a like whose state is 2
 * is passed to FeedHandlerManager.executeGoodRequest. The returned code maps to a Handler message:
 * 0 and 4 post 2021, 1 posts 2022 (also sent on a failed send), 2 posts 2023 and 3 posts 2024.
 * Without a Handler, only code 2 has an effect, an update notice to FeedCache.
 */
package com.ixvitro.bossmailQNew.activity.feed.callback;

import android.os.Handler;

import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.entity.FeedComment;
import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

/**
 * 动态点赞回调接口
 * 
 *
 */
public class CreateNewPraiseCallback implements IMessageCallBack {
	private FeedComment praise;
	private Handler handler;

	public CreateNewPraiseCallback(FeedComment _praise, Handler _handler) {
		this.praise = _praise;
		this.handler = _handler;
	}

	@Override
	public void doSendFailure() {
		if (null != this.handler) {
			// 抛出消息
			this.handler.sendEmptyMessage(2022);
		}
	}

	@Override
	public void doSendSuccess(byte[] msgString) {}

	@Override
	public void handleResult(byte[] msgString) throws ConvertDataException {
		FeedHandlerManager feedHandlerManager = new FeedHandlerManager();
		// 只处理状态为2的点赞
		if (this.praise.state != 2) {
			// For any other state the reply is dropped and no message is posted, not even a
			// failure.
			return;
		}
		long code = feedHandlerManager.executeGoodRequest(this.praise, msgString);
		// 处理行为
		if (null != this.handler) {
			if (0 == code || 4 == code) {
				// 成功
				this.handler.sendEmptyMessage(2021);
			} else if (1 == code) {
				// 失败
				this.handler.sendEmptyMessage(2022);
			} else if (2 == code) {
				this.handler.sendEmptyMessage(2023);
			} else if (3 == code){
				this.handler.sendEmptyMessage(2024);
			}
		} else {
			if (2 == code) {
				// 没有界面处理时，通知动态缓存更新
				FeedCache.getInstance().noticeUpdateFeed();
			}
		}
	}

}
