/*
 * Builds the display data for one feed entry. The constructor renders the feed's own text and then
 * picks the type. A feed whose sourceFeedId is 0 is a normal feed; otherwise it is a forward,
 * whose source Feed comes from FeedCache or, if absent there, from a stub holding a failure
 * message. Content and attachments are served from the feed itself for a normal feed and from the
 * source feed for a forward. The praise-name text is built on first request and then cached.
 */
package com.ixvitro.bossmailQNew.activity.feed.item;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.feed.FeedCommentComparator;
import com.ixvitro.bossmailQNew.custom.linkspan.FeedClickableSpan;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.data.entity.FeedComment;
import com.ixvitro.bossmailQNew.util.DateUtil;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Feed展示用的item
 * 1.生成界面显示需要的内容
 * 2.解析附件
 */
public class FeedItem extends AbsFeedItem {
    private static final long serialVersionUID = -8420274685498226875L;

    public static final int MAX_PRAISE_PERSON_COUNT = 100;// 点赞人员显示个数

    private Feed sourceFeed = null;// 源Feed(转发时为被转发的Feed)
    public boolean isLongContent = false;
    public SpannableString contentSs;
    public SpannableString sourceContentSs;
    private SpannableStringBuilder praisePersonSs;

    /**
     * 传入的srcFeed为当前Feed.直接构造
     *
     * @param srcFeed
     */
    public FeedItem(Feed srcFeed) {
        super(srcFeed);

        // Rendered with zero person and reply ids, unlike the source content below, which passes
        // the source sender's id.
        contentSs = StringUtil.getContentWithAtAndFace(0, 0, srcFeed.content, srcFeed.getAtIds());

        if (srcFeed.sourceFeedId == 0) {// 不转发
            sourceFeed = null;
            type = IFeedItem.TYPE_NOMAL_FEED;
        } else {// 转发
            type = IFeedItem.TYPE_FORWARD_FEED;
            sourceFeed = FeedCache.getInstance().getFeedById(feed.sourceFeedId);// 加载源Feed
            if (sourceFeed == null || sourceFeed.isDown == 0) {
                // Only a cache miss is replaced; a cached source is used whatever its isDown
                // value. The stub keeps the forwarded id, sets isDown to 0 and uses a localized
                // failure string as its content, which is then rendered like any source text.
                if (sourceFeed == null) {
                    // 源Feed获取失败,自己手动构造
                    sourceFeed = new Feed();
                    sourceFeed.feedId = feed.sourceFeedId;
                    sourceFeed.isDown = 0;
                    sourceFeed.content = GlobalData.globalContext.getResources().getString(R.string.feed_get_source_feed_failure);
                }

            }
            sourceContentSs = StringUtil.getContentWithAtAndFace(sourceFeed.personId, 0, sourceFeed.content, sourceFeed.getAtIds());
        }
    }

    public Feed getSourceFeed() {
        return sourceFeed;
    }

    /**
     * 此feed中是否有位置信息
     *
     * @return true有地址，false无地址
     */
    public boolean getIsLocateion() {
        return feed.isLocation();
    }

    /**
     * For a forward, returns the source feed's text rather than the forwarder's own text held in
     * contentSs.
     */
    public SpannableString getContent() {
        if (type == IFeedItem.TYPE_NOMAL_FEED) {
            return contentSs;
        }
        return sourceContentSs;
    }

    /**
     * The initial empty list is returned only when type is neither normal nor forward; otherwise
     * the list comes from the feed or from its source.
     */
    public List<FeedAttach> getFeedAttachs() {
        List<FeedAttach> attachs = new ArrayList<FeedAttach>();
        if (type == IFeedItem.TYPE_NOMAL_FEED) {
            attachs = feed.getAttachList();
        } else if (type == IFeedItem.TYPE_FORWARD_FEED) {
            attachs = sourceFeed.getAttachList();
        }
        return attachs;
    }

    /**
     * 当前用户是否点过赞(状态为1或3的不算)
     */
    public boolean isHadPraise() {
        // Needs GlobalData.currentAccount to be set. A user with several praise entries counts as
        // having praised if any one of them qualifies, and the loop stops at the first that does.
        for (FeedComment comment : feed.getPraiseComments()) {
            if (comment.personId == GlobalData.currentAccount.person.personId) {
                if (comment.state != 1 && comment.state != 3) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取源Feed发送者id
     */
    public long getSourcePersonId() {
        if (type == IFeedItem.TYPE_NOMAL_FEED) {
            return person.personId;
        }
        return sourceFeed.personId;
    }

    /**
     * 获取当前Feed的点赞列表
     */
    public List<FeedComment> getPraiseComments() {
        return feed.getPraiseComments();
    }

    /**
     * 获取当前Feed的评论列表
     */
    public List<FeedCommentItem> getCommentComments() {
        return feed.getCommonComments();
    }

    @Override
    public String getTime(boolean isFeed) {
        if (isFeed) {
            return DateUtil.getFeedCurUpdateTime(feed.updateTime, GlobalData.feedCurrentShowTime);
        }
        return DateUtil.getFeedUpdateTime(feed.updateTime);
    }

    /**
     * Reverses time order: a later updateTime sorts first, and for equal times the larger feedId
     * comes first. For example, feeds updated at 200 and 100 sort with the 200 feed on top.
     */
    @Override
    public int compareTo(AbsFeedItem another) {
        if (getFeed().updateTime < another.getFeed().updateTime) {
            return 1;
        } else if (getFeed().updateTime > another.getFeed().updateTime) {
            return -1;
        } else {
            if (getId() < another.getId()) {
                return 1;
            } else if (getId() > another.getId()) {
                return -1;
            }
        }
        return 0;
    }

    public SpannableStringBuilder getPraisePersonSs() {
        // Built once and then reused; a later change to the praise list shows up only after
        // initPraisePersons is called again.
        if (praisePersonSs == null) {
            initPraisePersons();
        }
        return praisePersonSs;
    }

    /**
     * 初始化点赞人员的字符串
     */
    public void initPraisePersons() {
        // Sorts the returned praise list in place with FeedCommentComparator before any names are
        // read from it.
        List<FeedComment> praiseComments = feed.getPraiseComments();
        Collections.sort(praiseComments, FeedCommentComparator.getInstance());
        int max = MAX_PRAISE_PERSON_COUNT;
        boolean isMax = false;
        // Caps the names at MAX_PRAISE_PERSON_COUNT: 3 praises give max 3, while 150 praises keep
        // max at 100 and set isMax.
        if (praiseComments.size() > max) {// 有大于max个人点赞
            max = MAX_PRAISE_PERSON_COUNT;
            isMax = true;
        } else {
            max = praiseComments.size();
            isMax = false;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Writes the first max - 1 names, each as a clickable span for its person followed by a
        // full-width comma; the last slot is filled below.
        for (int i = 0; i < max - 1; i++) {
            FeedComment commentTemp = praiseComments.get(i);
            String personStr = commentTemp.getPersonStr();

            int start = ssb.length();
            ssb.append(personStr);
            ssb.setSpan(new FeedClickableSpan(commentTemp.personId), start, ssb.length(), 0);
            ssb.append("，");
        }
        if (isMax) {
            // On overflow, the trailing comma is replaced by "..." and the final name is the last
            // entry in the sorted list. So 150 praises show 99 names, then "...", then the 150th
            // name.
            FeedComment commentTemp = praiseComments.get(praiseComments.size() - 1);
            ssb.delete(ssb.length() - 1, ssb.length());
            ssb.append("...");
            int start = ssb.length();
            int end = start + commentTemp.getPersonStr().length();
            ssb.append(commentTemp.getPersonStr());
            ssb.setSpan(new FeedClickableSpan(commentTemp.personId), start, end, 0);
        } else {
            // An empty list gives max 0 and leaves the builder empty. Otherwise the last shown
            // name is appended with no comma after it, so three praises give "A，B，C".
            if (max > 0) {
                int start = ssb.length();
                FeedComment commentTemp = praiseComments.get(max - 1);
                ssb.append(commentTemp.getPersonStr());
                ssb.setSpan(new FeedClickableSpan(commentTemp.personId), start, ssb.length(), 0);
            }
        }
        praisePersonSs = ssb;
    }
}
