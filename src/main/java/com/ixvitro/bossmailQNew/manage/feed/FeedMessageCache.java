package com.ixvitro.bossmailQNew.manage.feed;

import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.entity.FeedSetting;
import com.ixvitro.bossmailQNew.feedDatabase.FeedMessageDB;

/**
 * Count of the unread "my feed" messages: the stored, downloaded, normal-state messages whose id
 * is above the last-read id kept in FeedSetting.
 */
public class FeedMessageCache {

    private static FeedMessageCache instance;

    private int unreadCount = 0;

    private FeedMessageCache() {
    }

    public static synchronized FeedMessageCache getInstance() {
        if (instance == null) {
            instance = new FeedMessageCache();
        }
        return instance;
    }

    /**
     * Counts the unread messages again from the database. FeedSetting must be loaded for the
     * current account first.
     */
    public void loadData() {
        long lastReadId = FeedSetting.getInstance().getLastReadFeedMessageMaxId();
        unreadCount = new FeedMessageDB().getUnreadCountByMaxReadedId(lastReadId);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Called once the message list has been shown: every message is read then.
     */
    public void setUnreadCount() {
        unreadCount = 0;
        // the main screen's feed tab mark counts them too
        if (FeedCache.getInstance().iMainNotice != null) {
            FeedCache.getInstance().iMainNotice.updateFeed(false);
        }
    }
}
