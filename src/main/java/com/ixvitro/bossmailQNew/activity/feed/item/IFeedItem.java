/*
 * Sets the contract for entries in the feed list adapter: a view type, an id, a head picture and
 * formatted time text.
 */
package com.ixvitro.bossmailQNew.activity.feed.item;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 微圈adapter中每个异步加载的item基类
 */
public interface IFeedItem {
    /**
     * The feed kinds run from 0 to 2, with TYPE_COUNT one past the last. The view-type constants
     * below also start again from 0.
     */
    int TYPE_NOMAL_FEED = 0;// 不转发feed
    int TYPE_FORWARD_FEED = 1;// 转发feed
    int TYPE_FEED_ADVERTISE = 2;// 营销feed
    int TYPE_COUNT = TYPE_FEED_ADVERTISE + 1;

    int TYPE_EMPTY_VIEW = 0;// 空白view
    int TYPE_FEED_VIEW = TYPE_EMPTY_VIEW + 1;// feed
    int TYPE_FEEDCOMMENT = TYPE_FEED_VIEW + 1; //单独评论

    /**
     * Description：此值是为了能够在adapter显示时区别此item
     */
    public int getType();

    public long getId();

    public Bitmap getHeadPic(Context context);

    public String getTime(boolean isFeed);
}
