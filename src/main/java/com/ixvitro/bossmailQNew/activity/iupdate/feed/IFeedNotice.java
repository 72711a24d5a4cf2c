package com.ixvitro.bossmailQNew.activity.iupdate.feed;

import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.bossmailQNew.data.entity.FeedComment;

import java.util.List;

/**
 * notifyUpdateFeed refreshes the whole list, while the other methods touch only the given feeds or
 * comments. Most pass Feed objects, but notifyRefreshFeed passes ids.
 */
public interface IFeedNotice {

    /**
     *更新整个Feed列表
     */
    public void notifyUpdateFeed();

    /**
     *局部更新Feed
     * @param feedids 更新的Feed
     */
    public void notifyUpdateFeeds(List<Feed> feedids);

    /**删除某几个Feed
     * @param feedids 删除的Feed
     */
    public void notifyDeleteFeeds(List<Feed> feedids);

    /**
     *局部更新某Feed评论
     * @param feedId 更新的Feed的id
     * @param msgs 评论对象
     * @param operateType 操作类型
     */
    public void notifyUpdateFeedComment(long feedId, List<FeedComment> msgs,short operateType);

    /**
     *局部更新删除评论
     * @param feedId 所属Feed的id
     * @param feedid 删除的评论
     */
    public void notifyDelFeedComment(long feedId, List<FeedComment> feedid);

    /**
     * 刷新某条Feed
     * @param msgids 刷新的Feed的ID
     */
    public void notifyRefreshFeed(List<Long> msgids);


}
