/*
 * Holds the feed list shown for one person and fills it from FeedCache. loadData and loadMoreData
 * read a page of Feed rows; when the feed server is connected, they ask the server for those rows
 * plus any source feed not yet downloaded. Completion is reported by a handler message, or by a
 * FeedSelectCallback built with that handler. refreshData and getAddDataList build the displayed
 * FeedItem list from downloaded feeds, and getAddSize reports and clears the last batch added.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import android.content.Context;
import android.os.Handler;

import com.ixvitro.bossmailQNew.activity.MyFeedListActivity;
import com.ixvitro.bossmailQNew.activity.feed.callback.FeedSelectCallback;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedItem;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyFeedListModel {
	private long personId;
	private List<FeedItem> dataList = new ArrayList<FeedItem>();
	/**
	 * Guards every swap or edit of dataList done by refreshData, removeDelFeed and getAddDataList.
	 */
	private final Object dataLock = new Object();
	/**
	 * Last batch appended by getAddDataList; stays set until getAddSize clears it.
	 */
	private List<FeedItem> addList = new ArrayList<FeedItem>();
	private List<Feed> loadList = new ArrayList<Feed>();
	private Handler handler;
	
	public MyFeedListModel(Context context,long personId,Handler handler){
		this.personId = personId;
		this.handler = handler;
		// Fills dataList at once, so getDataList has content before any server load.
		this.refreshData();
	}
	
	public void loadData() {
		synchronized (loadList) {
			loadList = new ArrayList<Feed>();
			loadList = FeedCache.getInstance().getFriendFeedList(personId,15);
		}
		// Without a server connection, no request is made and INIT_DATA_OVER is sent at once.
		if (FeedCache.getInstance().isConnectedFeedServer()) {
			List<Feed> needFeed = new ArrayList<Feed>();
			Feed loadFeed;
			for (Feed feed : loadList) {
				needFeed.add(feed);
				// A source feed is requested when it is missing from the database (a stub holding
				// only its id is sent) or stored with isDown 0.
				if (feed.sourceFeedId != 0) {
					loadFeed = FeedCache.getInstance().getFeedByIdInDB(feed.sourceFeedId);
					if (loadFeed == null) {
						loadFeed = new Feed();
						loadFeed.isDown = 0;
						loadFeed.feedId = feed.sourceFeedId;
						needFeed.add(loadFeed);
					} else if (loadFeed.isDown == 0) {
						needFeed.add(loadFeed);
					}
				}
			}
			if (needFeed.size() > 0) {
				final FeedHandlerManager loadManager = new FeedHandlerManager();
				// true marks this as the initial load; loadMoreData passes false.
				FeedSelectCallback callback = new FeedSelectCallback(true, handler);
				try {
					loadManager.sendFeedSelectRequest(needFeed, callback);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MyFeedListActivity.INIT_DATA_OVER);
				}
			} else {
				handler.sendEmptyMessage(MyFeedListActivity.INIT_DATA_OVER);
			}
		} else {
			handler.sendEmptyMessage(MyFeedListActivity.INIT_DATA_OVER);
		}
	}
	
	public void refreshData() {
		synchronized (dataLock) {
			List<FeedItem> newList = FeedCache.getInstance().getFriendFeedListDown(personId,15);
			// Sorted by FeedItem's own ordering before the list is swapped.
			Collections.sort(newList);
			dataList = newList;
		}
	}
	
	public void removeDelFeed(long feedId) {
		synchronized (dataLock) {
			FeedItem item = null;
			for (FeedItem temp : dataList) {
				if (temp.getId() == feedId) {
					item = temp;
					break;
				}
			}
			if (item != null) dataList.remove(item);
		}
	}

	/**
	 * The last shown item's updateTime is the paging point, and 0 when the list is empty.
	 */
	public void loadMoreData(int reqCount) {
		synchronized (loadList) {
			loadList = new ArrayList<Feed>();
			loadList = FeedCache.getInstance().getMoreFriendFeedList(personId, this.getLastFeedUpdateTime(), reqCount);
		}
		if (FeedCache.getInstance().isConnectedFeedServer()) {
			List<Feed> needFeed = new ArrayList<Feed>();
			Feed loadFeed;
			for (Feed feed : loadList) {
				needFeed.add(feed);
				if (feed.sourceFeedId != 0) {
					loadFeed = FeedCache.getInstance().getFeedByIdInDB(feed.sourceFeedId);
					if (loadFeed == null) {
						loadFeed = new Feed();
						loadFeed.isDown = 0;
						loadFeed.feedId = feed.sourceFeedId;
						needFeed.add(loadFeed);
					} else if (loadFeed.isDown == 0) {
						needFeed.add(loadFeed);
					}
				}
			}
			if (needFeed.size() > 0) {
				final FeedHandlerManager loadManager = new FeedHandlerManager();
				FeedSelectCallback callback = new FeedSelectCallback(false, handler);
				try {
					loadManager.sendFeedSelectRequest(needFeed, callback);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MyFeedListActivity.LOAD_MORE_OVER);
				}
			} else {
				handler.sendEmptyMessage(MyFeedListActivity.LOAD_MORE_OVER);
			}
		} else {
			handler.sendEmptyMessage(MyFeedListActivity.LOAD_MORE_OVER);
		}
	}
	
	public List<FeedItem> getDataList() {
		return dataList;
	}

	public void getAddDataList() {
		// load 15 more, but never let the list exceed 100 items
		int temp = 15;
		// Caps the list at 100: with 92 items only 8 more are requested, and with 100 none are.
		if ((getDataList().size() + 15) > 100) {
			temp = 100 - getDataList().size();
		}
		synchronized (addList) {
			addList = FeedCache.getInstance().getMoreFriendFeedListDown(personId,this.getLastFeedUpdateTime(),temp);
		}
		synchronized (dataLock) {
			dataList.addAll(addList);
		}
	}
	
	/**
	 * Inserts at the top without taking dataLock.
	 */
	public void addNewFeed(FeedItem item){
		dataList.add(0,item);
	}
	
	/**
	 * The size is read before clearing, so the value returned is the batch from the last
	 * getAddDataList call.
	 */
	public int getAddSize() {
		int size = addList.size();
		synchronized (addList) {
			addList = new ArrayList<FeedItem>();
		}
		return size;
	}
	
	public List<Feed> getLoadDataList() {
		return loadList;
	}
	
	/**
	 * Returns 0 when the list is empty.
	 */
	public long getLastFeedId() {
		long id = 0;
		if (dataList.size() > 0) {
			id = dataList.get(dataList.size() - 1).getId();
		}
		return id;
	}

	public long getLastFeedUpdateTime() {
		long id = 0;
		if (dataList.size() > 0) {
			id = dataList.get(dataList.size() - 1).getFeed().updateTime;
		}
		return id;
	}
}
