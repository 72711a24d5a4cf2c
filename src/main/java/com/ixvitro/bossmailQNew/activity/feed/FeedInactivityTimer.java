/*
 * Schedules and cancels FeedDetailActivity.FEED_DETAIL_REFRESH_TIME on the given handler. Each
 * onActivity call queues one message 5 seconds ahead, and shutdown removes every pending one.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import android.os.Handler;

import com.ixvitro.bossmailQNew.activity.FeedDetailActivity;

/**
 * 朋友圈无操作计时器
 */
public class FeedInactivityTimer {

    private static final int INACTIVITY_DELAY_MILLIS = 5 * 1000;

    private final Handler handler;

    public FeedInactivityTimer(Handler handler) {
        this.handler = handler;
    }

    /**
     * 延时发送无操作消息
     */
    public void onActivity() {
        // Earlier pending messages are not removed first, so each call queues its own message 5
        // seconds after that call.
        handler.sendEmptyMessageDelayed(FeedDetailActivity.FEED_DETAIL_REFRESH_TIME,
                INACTIVITY_DELAY_MILLIS);
    }

    /**
     * 取消无操作消息
     */
    public void shutdown() {
        // Removes every queued message with this code from the handler.
        handler.removeMessages(FeedDetailActivity.FEED_DETAIL_REFRESH_TIME);
    }

}
