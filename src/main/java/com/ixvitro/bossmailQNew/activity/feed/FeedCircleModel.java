/*
 * Supplies the feed circle screen's list and runs its refresh and load-more flows against
 * FeedCache. Each flow reads feeds from the cache. When the feed server is connected, it also asks
 * the server for those feeds plus any source feeds they reference, and FeedSelectCallback reports
 * the result to the handler. Otherwise it rebuilds from local data and sends the done message
 * itself. dataList is replaced, never edited in place, and sorted after every load, so the getLast
 * methods read the last element in sorted order.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import android.content.Context;
import android.os.Handler;

import com.ixvitro.bossmailQNew.activity.FeedCircleActivity;
import com.ixvitro.bossmailQNew.activity.feed.callback.FeedSelectCallback;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedItem;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.bossmailQNew.manage.feed.FeedMessageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedCircleModel {
    /**
     * Receives the done messages, either sent from here or through FeedSelectCallback.
     */
    private Handler handler;
    private List<FeedItem> dataList = new ArrayList<>();
    private List<Feed> updateList = new ArrayList<>();
    private List<Feed> loadList = new ArrayList<>();

    public FeedCircleModel(Context context, Handler handler) {

        this.handler = handler;
        loadData();
    }

    /**
     * Asks the cache to load local data with a count of 15, then takes and sorts the cache's list.
     * The constructor runs this.
     */
    public void loadData() {
        FeedCache.getInstance().initLocalData(
                15);
        synchronized (dataList) {
            dataList = FeedCache.getInstance().getFeedList();
            Collections.sort(dataList);
        }
    }

    public void reloadData() {
        GlobalData.IS_FRESHING_FEED_DATA = true;
        // The refresh count is the current size, but never below 15, e.g. 8 items give 15 and 30
        // give 30.
        int size = dataList.size();
        if (size < 15)
            size = 15;
        synchronized (updateList) {
            updateList = new ArrayList<>();
            updateList = FeedCache.getInstance().initData(size);
        }
        if (FeedCache.getInstance().isConnectedFeedServer()) {
            GlobalData.IS_FRESHING_FEED_DATA = true;
            List<Feed> updateSelectList = new ArrayList<>();
            // A feed's source is also requested when it is missing from the database, as a stub
            // with only feedId and isDown 0, or when it is stored with isDown 0. For example, feed
            // A whose source 7 is absent gives [A, stub 7].
            for (Feed feed : updateList) {
                updateSelectList.add(feed);
                if(feed.sourceFeedId != 0) {
                    Feed feedSrc = FeedCache.getInstance().getFeedByIdInDB(feed.sourceFeedId);
                    if(feedSrc == null) {
                        feedSrc = new Feed();
                        feedSrc.isDown = 0;
                        feedSrc.feedId = feed.sourceFeedId;
                        updateSelectList.add(feedSrc);
                    }
                    else if(feedSrc.isDown == 0){
                        updateSelectList.add(feedSrc);
                    }
                }
            }
            // With items to request, the result arrives through FeedSelectCallback, which gets
            // true here and false in loadMoreData. If the send throws, the error is printed and
            // message 13 is sent so the refresh still ends.
            if (updateSelectList.size() > 0) {
                FeedHandlerManager feedHandlerManager = new FeedHandlerManager();
                FeedSelectCallback callback = new FeedSelectCallback(true, handler);
                FeedMessageManager feedMessageManager = new FeedMessageManager();
                try {
                    feedHandlerManager.sendFeedSelectRequest(updateSelectList, callback);
                    feedMessageManager.sendMyFeedSyncList();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(FeedCircleActivity.UPDATE_NEW_DATA_OVER);
                }
            } else {
                // With nothing to ask the server, this rebuilds from local data with the same
                // count and reports the refresh as over.
                FeedCache.getInstance().initLocalData(
                        size);
                synchronized (dataList) {
                    dataList = FeedCache.getInstance().getFeedList();
                    Collections.sort(dataList);
                }
                handler.sendEmptyMessage(FeedCircleActivity.UPDATE_NEW_DATA_OVER);
            }

        } else {
            // With no server connection, the same local rebuild runs.
            FeedCache.getInstance().initLocalData(
                    size);
            synchronized (dataList) {
                dataList = FeedCache.getInstance().getFeedList();
                Collections.sort(dataList);
            }
            handler.sendEmptyMessage(FeedCircleActivity.UPDATE_NEW_DATA_OVER);
        }
    }

    /**
     * Re-reads and sorts the cache's current list without loading anything.
     */
    public void refreshData() {
        synchronized (dataList) {
            dataList = FeedCache.getInstance().getFeedList();
            Collections.sort(dataList);
        }
    }

    /**
     * Takes number feeds after lastFeedId from the cache into loadList. It then follows the same
     * server-or-local split as reloadData, with false as the callback flag and LOAD_MORE_DATA_OVER
     * as the done message.
     */
    public void loadMoreData(long lastFeedId, int number) {

        GlobalData.IS_LOADING_FEED_DATA = true;
        synchronized (loadList) {
            loadList = new ArrayList<>();
            loadList = FeedCache.getInstance().loadMoreData(
                    lastFeedId, number);
        }
        // 如果服务存在,那么加载服务器的数据
        if (FeedCache.getInstance().isConnectedFeedServer()) {
            List<Feed> loadSelectList = new ArrayList<>();
            for (Feed feed : loadList) {
                loadSelectList.add(feed);
                if(feed.sourceFeedId != 0) {
                    Feed feedSrc = FeedCache.getInstance().getFeedByIdInDB(feed.sourceFeedId);
                    if(feedSrc == null) {
                        feedSrc = new Feed();
                        feedSrc.isDown = 0;
                        feedSrc.feedId = feed.sourceFeedId;
                        loadSelectList.add(feedSrc);
                    }
                    else if(feedSrc.isDown == 0){
                        loadSelectList.add(feedSrc);
                    }
                }
            }
            if (loadSelectList.size() > 0) {
                FeedHandlerManager feedHandlerManager = new FeedHandlerManager();
                FeedSelectCallback callback = new FeedSelectCallback(false, handler);
                try {
                    feedHandlerManager.sendFeedSelectRequest(loadSelectList, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(FeedCircleActivity.LOAD_MORE_DATA_OVER);// 刷新节点
                }
            } else {
                FeedCache.getInstance().loadLocalMoreData(
                        lastFeedId, number);
                handler.sendEmptyMessage(FeedCircleActivity.LOAD_MORE_DATA_OVER);// 刷新节点
            }

        } else {
            FeedCache.getInstance().loadLocalMoreData(
                    lastFeedId, number); // 如果不存在可连接服务 加载本地列表
            handler.sendEmptyMessage(FeedCircleActivity.LOAD_MORE_DATA_OVER);// 刷新节点
        }

    }

    public List<FeedItem> getDataList() {
        return dataList;
    }

    // 获取新增的列表
    public List<FeedItem> getAddDataList() {
        return FeedCache.getInstance().getAddFeedList();
    }

    // 获取本地可更新的列表
    public List<Feed> getUpdateDataList() {
        return updateList;
    }

    // 获取加载更多
    public List<Feed> getLoadDataList() {
        return loadList;
    }

    public long getLastFeedId() {
        // Returns 0 for an empty list, otherwise the id of the last item in sorted order.
        if (dataList.size() > 0)
            return dataList.get(dataList.size() - 1).getId();
        else
            return 0;
    }

    public long getLastFeedUpdateTime() {
        // Same rule, but returns the last item's feed updateTime.
        if (dataList.size() > 0)
            return dataList.get(dataList.size() - 1).getFeed().updateTime;
        else
            return 0;
    }
}
