/*
 * Wraps one FeedComment as a list entry of type TYPE_FEEDCOMMENT. The constructor renders the
 * content, with its @-mentions and faces, once. It then resolves the commenter through
 * PersonCache, using a placeholder Person on a miss so person is non-null afterwards. Time text,
 * head picture and the sender check all read that comment and person, and items sort from oldest
 * to newest.
 */
package com.ixvitro.bossmailQNew.activity.feed.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.FeedComment;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.DateUtil;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.io.Serializable;

public class FeedCommentItem implements IFeedItem, Comparable<FeedCommentItem>, Serializable {
    private static final long serialVersionUID = -3602173231536082930L;

    public int type = IFeedItem.TYPE_FEEDCOMMENT;
    public FeedComment feedComment;// 当前评论
    public Person person;// 当前评论发送者
    public SpannableString contentSs;

    public FeedCommentItem(FeedComment srcFeedComment) {
        feedComment = srcFeedComment;
        // Rendered once from the commenter id, the reply target and the mention ids, so getContent
        // does no further work.
        contentSs = StringUtil.getContentWithAtAndFace(srcFeedComment.personId, srcFeedComment.replyId, srcFeedComment.content, srcFeedComment.getAtIds());
        person = PersonCache.getPersonById(feedComment.personId);
        if (person == null) {
            person = new Person();
            person.initUnExistPerson(feedComment.personId);
        }
    }

    public SpannableString getContent() {
        return contentSs;
    }

    /**
     * Unlike contentSs, passes neither the commenter id nor the reply id, and builds a new string
     * on every call.
     */
    public SpannableString getContentNoName() {
        return StringUtil.getContentWithAtAndFaceNoName(feedComment.content, feedComment.getAtIds());
    }

    /**
     * 此条评论的Id
     */
    @Override
    public long getId() {
        return feedComment.commentId;
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * 获取当前item的名字
     */
    public String getName() {
        return person.name;
    }

    public FeedComment getFeedComment() {
        return feedComment;
    }

    public Person getPerson() {
        return person;
    }

    public boolean isSend() {
        return person.personId == GlobalData.currentAccount.person.personId;
    }

    @Override
    public String getTime(boolean isFeed) {
        // When isFeed is true the time is formatted relative to GlobalData.feedCurrentShowTime;
        // otherwise the update time is formatted on its own.
        if (isFeed) {
            return DateUtil.getFeedCurUpdateTime(feedComment.updateTime, GlobalData.feedCurrentShowTime);
        }
        return DateUtil.getFeedUpdateTime(feedComment.updateTime);
    }

    @Override
    public Bitmap getHeadPic(Context context) {
        return person.getHeadPic(context);
    }

    /**
     * Ascending by updateTime, with ties broken by ascending commentId; for example, two comments
     * with equal times and ids 7 and 9 put 7 first.
     */
    @Override
    public int compareTo(FeedCommentItem another) {
        if (getFeedComment().updateTime < another.getFeedComment().updateTime) {
            return -1;
        } else if (getFeedComment().updateTime > another.getFeedComment().updateTime) {
            return 1;
        } else {
            if (getId() < another.getId()) {
                return -1;
            } else if (getId() > another.getId()) {
                return 1;
            }
        }
        return 0;
    }
}
