package com.ixvitro.bossmailQNew.manage.feed;

import java.io.IOException;

/**
 * Handles the AppServer push 30034 (CMDS_APP_SYNC_NOTIFY): the server tells that feed data has
 * changed, so the feed list and the "my feed" message list are synchronised again, the same two
 * requests that are sent when the AppServer connects.
 */
public class FeedSyncNotifyManager {

    public void execute(byte[] buffer) {
        try {
            new FeedHandlerManager().sendFeedSyncList();
            new FeedMessageManager().sendMyFeedSyncList();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
