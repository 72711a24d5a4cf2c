/*
 * Drives a feed list fetch that can take more than one round trip. Each reply yields feed ids
 * through executeFeedSelect. Ids whose feed is missing from the local database, or is stored with
 * isDown 0, are sent back in a detail request with a new callback of this class. A reply with no
 * ids, or with every feed already downloaded, posts 2051 on a refresh and 2056 otherwise; send
 * failures post 2052 or 2057.
 */
package com.ixvitro.bossmailQNew.activity.feed.callback;

import android.os.Handler;

import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态拉取后回调接口
 * 
 *
 */
public class FeedSelectCallback implements IMessageCallBack {

	private boolean isRefresh;// 是否为刷新
	private Handler handler;//处理回调对象
	
	public FeedSelectCallback(boolean _isRefresh, Handler _handler){
		this.isRefresh = _isRefresh;
		this.handler = _handler;
	}
	@Override
	public void doSendFailure() {
		// 表示刷新
		if (isRefresh) {
			this.handler.sendEmptyMessage(2052);
		} else {
			this.handler.sendEmptyMessage(2057);
		}
	}

	@Override
	public void doSendSuccess(byte[] msg) {}

	@Override
	public void handleResult(byte[] msgBytes) throws ConvertDataException {
		List<Long> feedIds = new ArrayList<Long>();
		List<Feed> feedMsg = new ArrayList<Feed>();
		
		FeedHandlerManager manager = new FeedHandlerManager();
		// 返回服务器的动态id列表
		feedIds = manager.executeFeedSelect(msgBytes, false);

		if (feedIds.size() == 0) {
			// 刷新，抛出正确的消息
			if (this.isRefresh) {
				this.handler.sendEmptyMessage(2051);
			} else {
				this.handler.sendEmptyMessage(2056);
			}
		} else {
			// 从本地读取出来
			for (Long id : feedIds) {
				Feed feed = FeedCache.getInstance().getFeedByIdInDB(id);

				if (null == feed) {
					// 本地没有，加入下载列表
					feed = new Feed();
					// A new Feed with only its id set and isDown 0 goes into the request list,
					// because no local record exists.
					feed.isDown = 0;
					feed.feedId = id;
					feedMsg.add(feed);
				} else {
					// 缓存命中
					if (feed.isDown == 0) {
						// 未下载，加入下载列表
						feedMsg.add(feed);
					}
				}
			}
				// 如果有未下载的，传入网络，拉取详细数据
			if (feedMsg.size() > 0) {
				// The new callback keeps isRefresh and the Handler, so the follow-up reply ends
				// with the same pair of messages.
				FeedSelectCallback callback = new FeedSelectCallback(isRefresh,this.handler);
				try {
					manager.sendFeedSelectRequest(feedMsg, callback);
				} catch (Exception e) {
					// A request that throws is reported the same way as a failed send, posting
					// 2052 or 2057.
					e.printStackTrace();
					doSendFailure();
				}
			} else {
				// 刷新，抛出正确的消息
				if (isRefresh) {
					this.handler.sendEmptyMessage(2051);
				} else {
					this.handler.sendEmptyMessage(2056);
				}
			}
		}
	}

}
