/*
 * Keeps the local feed, comment, attachment and background tables in step with the server through
 * pairs of methods: each send method builds a request and queues it on a named send queue
 * ("AppServer", or "QServer" for backgrounds), and the matching execute method parses the raw
 * reply bytes with DataParser. The execute methods write results to FeedDB, FeedCommentDB,
 * FeedAttachDB or FeedBGDataDB and update the shared FeedCache singleton. Feed and comment times
 * travel as seconds and are stored as milliseconds, so requests divide by 1000 and replies
 * multiply by 1000. List and page syncs store only feed headers with isDown 0, executeFeedSelect
 * stores full bodies with isDown 1, and executeFeedUpdateListSync sets isDown to 2. Authors
 * missing from PersonCache are requested one by one on a background thread through
 * ContactSingleManager.
 */
package com.ixvitro.bossmailQNew.manage.feed;

import com.ixvitro.bossmailQNew.activity.feed.item.FeedAtItem;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedCommentItem;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedItem;
import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.data.entity.FeedBGData;
import com.ixvitro.bossmailQNew.data.entity.FeedComment;
import com.ixvitro.bossmailQNew.data.entity.FeedSetting;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.feedDatabase.FeedAttachDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedBGDataDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedCommentDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedDB;
import com.ixvitro.bossmailQNew.manage.ContactSingleManager;
import com.ixvitro.bossmailQNew.socket.attach.FeedBGFileMsg;
import com.ixvitro.bossmailQNew.socket.data.SMessageAck;
import com.ixvitro.bossmailQNew.socket.data.feed.SMessageFeedPageSync;
import com.ixvitro.bossmailQNew.socket.data.feed.SMessageFriendDongtaiList;
import com.ixvitro.bossmailQNew.socket.data.feed.SMessageFriendFeedPageSync;
import com.ixvitro.bossmailQNew.socket.data.feed.SMessageGetDongtaiBackground;
import com.ixvitro.bossmailQNew.socket.data.feed.SMessageGetDongtaiBackgroundResult;
import com.ixvitro.bossmailQNew.socket.data.feed.SMessageSetDongtaiBackground;
import com.ixvitro.bossmailQNew.socket.data.feed.SMessageTransAck2;
import com.ixvitro.bossmailQNew.socket.data.feed.SMessageTransAck3;
import com.ixvitro.bossmailQNew.socket.data.feed.SMessageTransSid;
import com.ixvitro.bossmailQNew.socket.data.feed.SendFeedCommentMessage;
import com.ixvitro.bossmailQNew.socket.data.feed.SendFeedSelectMessage;
import com.ixvitro.bossmailQNew.socket.data.feed.SendFeedUpdateListMessage;
import com.ixvitro.bossmailQNew.socket.data.feed.SendNewFeedMessage;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so each call builds its own parser, message and DB helper objects; the only
 * state shared between calls lives in FeedSetting, FeedCache, PersonCache and GlobalData.
 */
public class FeedHandlerManager {

    // 1. 朋友圈本地最后信息
    public void sendFeedSyncList() throws IOException {
        // The stored watermark is in milliseconds and the server expects seconds, so 5000 ms is
        // sent as 5; sub-second digits are dropped by the integer division.
        long lastUpdateTime = FeedSetting.getInstance().getFeedLastUpdateTime();
        // Queued with putMessage and no callback, so the reply is handled by executeFeedListSync
        // rather than by a per-request callback.
        SMessageAck message = new SMessageAck(lastUpdateTime / 1000, CommandConstant.CMDG_DONGTAI_LIST_SELECT);
        BQQueueManager.getInstance().getSendMessageList("AppServer").putMessage(message);
    }

    /**
     * Parses the reply to sendFeedSyncList; the parse calls must follow the wire order exactly:
     * packet header, a feed count, then four longs per feed (feedId, personId, time in seconds,
     * state).
     */
    public void executeFeedListSync(byte[] message) throws ConvertDataException {
        // Starts from the stored watermark so only feeds newer than what was already seen can
        // raise the notice and move the watermark forward.
        long lastUpdateTime = FeedSetting.getInstance().getFeedLastUpdateTime();
        DataParser dp = new DataParser(message);
        SMessagePacket packet = new SMessagePacket();
        // fromBytes consumes the packet header from the same parser, leaving dp positioned at the
        // body; without it every later field would be read from the wrong offset.
        packet.fromBytes(dp);

        long time;
        List<Feed> feedList = new ArrayList<Feed>();
        long feedCount = dp.parseLong();
        for (long i = 0; i < feedCount; i++) {
            Feed feed = new Feed();
            feed.feedId = dp.parseLong();
            feed.personId = dp.parseLong();
            time = dp.parseLong();
            // Converts server seconds to local milliseconds, for example 12 becomes 12000,
            // matching the unit of the watermark it is compared with.
            feed.updateTime = time * 1000;
            feed.state = (short) dp.parseLong();
            feed.isDown = 0;
            Person person = PersonCache.getPersonById(feed.personId);
            // When the author is not cached, isForbidden keeps the Feed default and the feed can
            // still count toward the notice.
            if (person != null) {
                feed.isForbidden = (short) (person.isfeedforbidden ? 1 : 0);
            }

            // The watermark and the notice flag move only for a feed that is newer, written by
            // someone other than the current account, and not forbidden; with stored 1000 and
            // feeds at 2000 and 3000 from others, the watermark ends at 3000. The flag is only
            // ever set here, never cleared.
            if (lastUpdateTime < feed.updateTime && feed.personId != GlobalData.currentAccount.person.personId && feed.isForbidden == 0) {
                lastUpdateTime = feed.updateTime;
                FeedCache.getInstance().isFeedNoticeShow = true;
            }
            feedList.add(feed);
        }
        // The listener is notified with the current flag even if no feed in this reply changed it.
        if (FeedCache.getInstance().iMainNotice != null)
            FeedCache.getInstance().iMainNotice.updateFeed(FeedCache.getInstance().isFeedNoticeShow);

        // Zero means nothing was stored before and no feed qualified, so the setting is left
        // untouched.
        if (lastUpdateTime != 0)
            FeedSetting.getInstance().setFeedLastUpdateTime(lastUpdateTime);


        // 存入本地朋友圈
        FeedDB fdb = new FeedDB();
        // setTransactionSuccessful is reached only after every item is written; an exception skips
        // it, is printed and not rethrown, and endTransaction in finally always runs.
        fdb.beginTransaction();
        try {
            fdb.addOrUpdateItems(feedList, false);
            fdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            fdb.endTransaction();
        }

    }


    // 2. 好友朋友圈本地最后信息
    public void sendFriendFeedSync(long personId, long lastUpdateTime) throws IOException {
        // The friend's watermark arrives in milliseconds and is sent in seconds, the same
        // conversion as sendFeedSyncList.
        SMessageFriendDongtaiList message = new SMessageFriendDongtaiList(personId, lastUpdateTime / 1000, CommandConstant.CMDG_FRIEND_DONGTAI_LIST_SELECT);
        BQQueueManager.getInstance().getSendMessageList("AppServer").putMessage(message);
    }

    /**
     * Unlike executeFeedListSync, the person id appears once before the count and each entry
     * carries only three longs: feedId, time in seconds and state.
     */
    public void executeFriendFeedSync(byte[] message) throws ConvertDataException {
        // The global watermark is read only to decide the notice flag; this method never writes it
        // back, so a friend sync cannot move the main list's watermark.
        long lastUpdateTime = FeedSetting.getInstance().getFeedLastUpdateTime();
        DataParser dp = new DataParser(message);
        SMessagePacket packet = new SMessagePacket();
        packet.fromBytes(dp);

        long time;
        List<Feed> feedList = new ArrayList<Feed>();
        long personId = dp.parseLong();
        long feedCount = dp.parseLong();
        for (long i = 0; i < feedCount; i++) {
            Feed feed = new Feed();
            feed.personId = personId;
            feed.feedId = dp.parseLong();
            time = dp.parseLong();
            feed.updateTime = time * 1000;
            feed.state = (short) dp.parseLong();
            feed.isDown = 0;
            Person person = PersonCache.getPersonById(feed.personId);
            if (person != null) {
                feed.isForbidden = (short) (person.isfeedforbidden ? 1 : 0);
            }
            // Same notice rule as executeFeedListSync but without advancing lastUpdateTime, so
            // several new feeds here compare against the same stored value.
            if (lastUpdateTime < feed.updateTime && feed.personId != GlobalData.currentAccount.person.personId && feed.isForbidden == 0) {
                FeedCache.getInstance().isFeedNoticeShow = true;
            }
            feedList.add(feed);
        }

        if (FeedCache.getInstance().iMainNotice != null)
            FeedCache.getInstance().iMainNotice.updateFeed(FeedCache.getInstance().isFeedNoticeShow);

        // 存入本地朋友圈
        FeedDB fdb = new FeedDB();
        fdb.beginTransaction();
        try {
            fdb.addOrUpdateItems(feedList, false);
            fdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            fdb.endTransaction();
        }
    }


    // 3. 朋友圈分页获取信息列表
    public void sendFeedSyncPageList(long start_offset, long limit_count,
                                     long max_update_time, IMessageCallBack callback) throws IOException {
        // Offset, limit and max update time are passed through unchanged; no seconds conversion is
        // applied here.
        SMessageFeedPageSync message = new SMessageFeedPageSync(start_offset, limit_count, max_update_time);
        message.setmCallback(callback);
        // putTransMessage is used together with setmCallback, so the callback is attached to this
        // request, unlike the plain putMessage in sendFeedSyncList.
        BQQueueManager.getInstance().getSendMessageList("AppServer").putTransMessage(message);
    }

    /**
     * Page reply layout: packet header, one long that is read and dropped, the count, then five
     * longs per feed of which the last is dropped.
     */
    public void executeFeedPageListSync(byte[] message) throws ConvertDataException {
        DataParser dp = new DataParser(message);
        SMessagePacket packet = new SMessagePacket();
        packet.fromBytes(dp);

        long time;
        List<Feed> feedList = new ArrayList<Feed>();
        // Final so the background thread below can read it; contains keeps each unknown author id
        // once, at the cost of a linear scan per feed.
        final List<Long> personIds = new ArrayList<Long>();

        // The long before the count is read only to advance the parser; removing this read would
        // shift every field after it.
        dp.parseLong();
        long feedCount = dp.parseLong();
        for (long i = 0; i < feedCount; i++) {
            Feed feed = new Feed();
            feed.feedId = dp.parseLong();
            feed.personId = dp.parseLong();
            time = dp.parseLong();
            feed.updateTime = time * 1000;
            feed.state = (short) dp.parseLong();
            // The fifth field of each entry is consumed only to keep the parser aligned with the
            // next entry.
            dp.parseLong();
            feed.isDown = 0;

            Person person = PersonCache.getPersonById(feed.personId);
            if (person != null) {
                feed.isForbidden = (short) (person.isfeedforbidden ? 1 : 0);
            } else {
                // Only authors missing from PersonCache are queued for lookup; cached ones supply
                // isForbidden directly.
                if (!personIds.contains(feed.personId)) {
                    personIds.add(feed.personId);
                }
            }
            feedList.add(feed);
        }


        // 存入本地朋友圈
        FeedDB fdb = new FeedDB();
        fdb.beginTransaction();
        try {
            fdb.addOrUpdateItems(feedList, false);
            fdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            fdb.endTransaction();
        }


        // Lookups start only after the page has been written, on a separate thread so sendRequest
        // calls do not block the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (long id : personIds) {
                    // The cache is checked again because another path may have filled this person
                    // between the parse and this thread running.
                    if (PersonCache.getPersonById(id) == null) {
                        ContactSingleManager singly = new ContactSingleManager();
                        try {
                            singly.sendRequest(id);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }


    // 4. 好友朋友圈分页获取信息列表
    public void sendFriendFeedSyncPageList(long personId, long start_offset,
                                           long limit_count, long max_update_time, IMessageCallBack callback) throws IOException {

        SMessageFriendFeedPageSync message = new SMessageFriendFeedPageSync(personId, start_offset, limit_count, max_update_time);
        message.setmCallback(callback);
        BQQueueManager.getInstance().getSendMessageList("AppServer").putTransMessage(message);
    }

    /**
     * Friend page layout: packet header, one skipped long, the count, then four longs per feed
     * with personId on every entry, unlike executeFriendFeedSync where it is sent once.
     */
    public void executeFriendFeedPageListSync(byte[] message) throws ConvertDataException {
        DataParser dp = new DataParser(message);
        SMessagePacket packet = new SMessagePacket();
        packet.fromBytes(dp);


        long time;
        List<Feed> feedList = new ArrayList<Feed>();

        dp.parseLong();
        long feedCount = dp.parseLong();
        for (long i = 0; i < feedCount; i++) {
            Feed feed = new Feed();
            feed.feedId = dp.parseLong();
            feed.personId = dp.parseLong();
            time = dp.parseLong();
            feed.updateTime = time * 1000;
            feed.state = (short) dp.parseLong();
            feed.isDown = 0;

            // Authors missing from the cache are not requested here, unlike
            // executeFeedPageListSync, so isForbidden stays at its default for them.
            Person person = PersonCache.getPersonById(feed.personId);
            if (person != null) {
                feed.isForbidden = (short) (person.isfeedforbidden ? 1 : 0);
            }
            feedList.add(feed);
        }


        // 存入本地朋友圈
        FeedDB fdb = new FeedDB();
        fdb.beginTransaction();
        try {
            fdb.addOrUpdateItems(feedList, false);
            fdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            fdb.endTransaction();
        }
    }


    // 5. 发布朋友圈信息
    public void sendNewFeedRequest(Feed feed, IMessageCallBack callback) throws IOException {
        SendNewFeedMessage message = new SendNewFeedMessage(feed);
        message.setmCallback(callback);
        BQQueueManager.getInstance().getSendMessageList("AppServer").putTransMessage(message);
    }

    /**
     * Returns the server state to the caller; only states 0 and 4 change local data, and any other
     * state leaves the pending feed as it is.
     */
    public long executePublishNewFeed(Feed feed, byte[] message) throws ConvertDataException {
        DataParser dp = new DataParser(message);

        SMessageTransAck3 ack = new SMessageTransAck3();
        ack.convertByDp(dp);

        if (ack.state == 0) {
            // On success the local feed takes the server-assigned feedId and the server time
            // converted to milliseconds before the cache entry is switched to its published form.
            feed.feedId = ack.sid;
            feed.updateTime = ack.update_time * 1000;
            FeedCache.getInstance().changeFeedSuccessById(feed);
        } else if (ack.state == 4) {
            // The failed feed is removed by its local id, since a rejected feed has no server
            // feedId.
            FeedCache.getInstance().deleteFailureFeed(feed.id);
        }
        return ack.state;
    }

    // 6.删除朋友圈信息
    public void sendDelFeed(long feedid, IMessageCallBack callback) throws IOException {
        SMessageTransSid message = new SMessageTransSid(feedid, CommandConstant.CMDG_DONGTAI_DEL_SEND);
        message.setmCallback(callback);
        BQQueueManager.getInstance().getSendMessageList("AppServer").putTransMessage(message);
    }

    /**
     * Only state 0 changes anything locally; any other state is just returned.
     */
    public long executeDelFeed(long feedid, byte[] message) throws ConvertDataException {
        DataParser dp = new DataParser(message);

        SMessageTransAck3 ack = new SMessageTransAck3();
        ack.convertByDp(dp);

        if (ack.state == 0) {
            // The cache entry is removed before the database row is marked deleted, so if the DB
            // write throws, the cache still shows the feed as gone.
            FeedCache.getInstance().deleteFeed(feedid);
            FeedDB feedDB = new FeedDB();
            feedDB.beginTransaction();
            try {
                feedDB.setStateDel(feedid);
                feedDB.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                feedDB.endTransaction();
            }
        }
        return ack.state;
    }


    // 7. 更新朋友圈信息回执
    public void sendFeedUpdateListSync(List<FeedItem> feedList, IMessageCallBack callback) throws IOException {
        SendFeedUpdateListMessage message = new SendFeedUpdateListMessage(feedList);
        message.setmCallback(callback);
        BQQueueManager.getInstance().getSendMessageList("AppServer").putTransMessage(message);
    }

    /**
     * Reply layout: packet header, one skipped long, the count, then two longs per entry of which
     * only the first, the feedId, is kept.
     */
    public void executeFeedUpdateListSync(byte[] message) throws ConvertDataException {
        List<Feed> updateList = new ArrayList<Feed>();
        DataParser dp = new DataParser(message);
        SMessagePacket packet = new SMessagePacket();
        packet.fromBytes(dp);

        dp.parseLong();
        long feedCount = dp.parseLong();
        for (long i = 0; i < feedCount; i++) {
            Feed feed = new Feed();
            feed.feedId = dp.parseLong();
            // Only feedId and isDown are filled, so setItemsIsDown receives feeds whose other
            // fields are defaults.
            feed.isDown = 2;
            dp.parseLong();
            updateList.add(feed);
        }

        FeedDB fdb = new FeedDB();
        fdb.beginTransaction();
        try {
            fdb.setItemsIsDown(updateList);
            fdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            fdb.endTransaction();
        }
    }

    // 8. 获取朋友圈信息
    public void sendFeedSelectRequest(List<Feed> feedList, IMessageCallBack callback) throws IOException {
        SendFeedSelectMessage message = new SendFeedSelectMessage(feedList);
        message.setmCallback(callback);
        BQQueueManager.getInstance().getSendMessageList("AppServer").putTransMessage(message);
    }

    /**
     * Returns the distinct source feed ids referenced by reposts in this reply. Each entry carries
     * feedId, state and an error flag; the body follows only when the flag is 0, while the comment
     * block always follows, so comments are parsed even for feeds without a body.
     */
    public List<Long> executeFeedSelect(byte[] message, boolean isRead) throws ConvertDataException {
        // Filled only with non-zero sourceFeedId values, each at most once.
        List<Long> feedId = new ArrayList<Long>();//需要从网络获取帖子的id
        final List<Long> personId_getFromSelf = new ArrayList<Long>();//需要从网络获取meber的id

        DataParser dp = new DataParser(message);
        SMessagePacket packet = new SMessagePacket();
        packet.fromBytes(dp);

        long time;

        dp.parseLong();
        List<Feed> feedList = new ArrayList<Feed>();
        List<Long> deleteFeed = new ArrayList<Long>();
        List<FeedComment> commentList = new ArrayList<FeedComment>();
        List<FeedAttach> attachList = new ArrayList<FeedAttach>();
        long feedCount = dp.parseLong();
        // Holds the state of the last entry parsed; it is used only in the single-feed comment
        // notice below, where there is just one entry.
        short state = 0;
        for (long i = 0; i < feedCount; i++) {
            Feed feed = new Feed();
            feed.feedId = dp.parseLong();
            feed.state = (short) dp.parseLong();
            state = feed.state;
            // A state of 1 puts the feed on deleteFeed, which is later marked deleted in FeedDB
            // and, when isRead, removed from the cache; such a feed can still have a body and be
            // stored too.
            if (feed.state == 1) {
                deleteFeed.add(feed.feedId);
            }
            long stateError = dp.parseLong();
            // When the flag is non-zero no body fields are present and the feed is not added to
            // feedList, but its feedId is still used for the comments read below.
            if (stateError == 0) {
                feed.personId = dp.parseLong();
                time = dp.parseLong();
                feed.updateTime = time * 1000;
                feed.sourceType = dp.parseLong();
                // Strings are length-prefixed: a long gives the length, then parseString reads
                // that many units; the same pattern repeats for every text field below.
                int len = (int) dp.parseLong();
                feed.content = dp.parseString(len);
                feed.sourcePersonId = dp.parseLong();
                feed.sourceFeedId = dp.parseLong();
                // isDown 1 marks a feed whose full body has been downloaded, as opposed to the
                // header-only 0 written by the sync methods.
                feed.isDown = 1;

                Person person = PersonCache.getPersonById(feed.personId);
                if (person != null) {
                    feed.isForbidden = (short) (person.isfeedforbidden ? 1 : 0);
                } else {
                    if (!personId_getFromSelf.contains(feed.personId)) {
                        personId_getFromSelf.add(feed.personId);
                    }
                }

                // A non-zero sourceFeedId marks a repost; the source id is returned so the caller
                // can fetch that feed.
                if (feed.sourceFeedId != 0) {
                    if (!feedId.contains(feed.sourceFeedId)) {
                        feedId.add(feed.sourceFeedId);
                    }
                }

                // 有GPS在延伸获取Y
                long isExend = dp.parseLong();
                // A zero flag means location data follows, read in the order y, x, then the
                // location text; a non-zero flag means none of the three fields is on the wire.
                if (isExend == 0) {
                    len = (int) dp.parseLong();
                    feed.yPosition = dp.parseString(len);
                    len = (int) dp.parseLong();
                    feed.xPosition = dp.parseString(len);
                    len = (int) dp.parseLong();
                    feed.locationStr = dp.parseString(len);
                }

                // Each mention is two longs, a type and an id, wrapped with false as the third
                // FeedAtItem argument.
                long atCount = dp.parseLong();
                List<FeedAtItem> list = new ArrayList<FeedAtItem>();
                for (int at = 0; at < atCount; at++) {
                    int type = (int) dp.parseLong();
                    long atId = dp.parseLong();
                    list.add(new FeedAtItem(type, atId, false));
                }
                feed.setAtIdList(list);
                feed.getAtStr();

                // 查询要接收的部门情况
                long isRecv = dp.parseLong();
                // A non-zero flag restricts the feed to departments: recv_type becomes 1 and the
                // department ids are joined with commas.
                if (!(isRecv == 0)) {
                    feed.recv_type = 1;
                    long count = dp.parseLong();

                    String da = "";
                    for (int j = 0; j < count; j++) {
                        long did = dp.parseLong();
                        da = da + did + ",";
                    }
                    // Drops the trailing comma: ids 3 and 7 build "3,7," and become "3,7"; a count
                    // of 0 leaves an empty string.
                    if (da.length() > 0) {
                        da = da.substring(0, da.length() - 1);
                    }
                    feed.recv_department = da;
                } else {
                    feed.recv_type = 0;
                }

                // Each attachment is four longs (fileId, size, width, height) and is linked to its
                // feed by feedId, since attachments are stored in their own table.
                long attachSize = dp.parseLong();
                for (int j = 0; j < attachSize; j++) {
                    FeedAttach feedAttach = new FeedAttach();
                    feedAttach.feedId = feed.feedId;
                    feedAttach.fileId = dp.parseLong();
                    feedAttach.picSize = dp.parseLong();
                    feedAttach.picwidth = dp.parseLong();
                    feedAttach.picheight = dp.parseLong();
                    attachList.add(feedAttach);
                }

                feedList.add(feed);
            }

            // Each comment is five longs (type, commentId, time in seconds, personId, state); only
            // a type 0 comment with state 0 carries reply ids, text and mentions, so type 1
            // entries have no further fields.
            long commentCount = dp.parseLong();
            for (int j = 0; j < commentCount; j++) {
                FeedComment comment = new FeedComment();
                comment.feedId = feed.feedId;
                comment.type = (short) dp.parseLong();
                comment.commentId = dp.parseLong();
                time = dp.parseLong();
                comment.updateTime = time * 1000;
                comment.personId = dp.parseLong();
                stateError = dp.parseLong();
                comment.state = (short) stateError;
                if (comment.type == 0 && stateError == 0) {
                    comment.replyId = dp.parseLong();
                    comment.replyCommentId = dp.parseLong();
                    int len2 = (int) dp.parseLong();
                    comment.content = dp.parseString(len2);

                    long atCount = dp.parseLong();
                    List<FeedAtItem> list = new ArrayList<FeedAtItem>();
                    for (int at = 0; at < atCount; at++) {
                        int type = (int) dp.parseLong();
                        long atId = dp.parseLong();
                        list.add(new FeedAtItem(type, atId, false));
                    }
                    comment.setAtIdList(list);
                    comment.getAtStr();
                }

                // Every commenter is queued regardless of the cache, unlike feed authors; the
                // background thread filters out cached people before requesting.
                if (!personId_getFromSelf.contains(comment.personId)) {
                    personId_getFromSelf.add(comment.personId);
                }

                // A zero replyId means the comment replies to nobody, so no lookup is queued.
                if (comment.replyId != 0) {
                    if (!personId_getFromSelf.contains(comment.replyId)) {
                        personId_getFromSelf.add(comment.replyId);
                    }
                }
                commentList.add(comment);
            }
        }

        // 在帖子获取里面获取单条评论。
        if (feedCount == 1 && commentList.size() > 0 && feedList.size() == 0) {
            FeedCache.getInstance().noticeUpdateFeedComments(commentList.get(0).feedId, commentList, state);
        }

        FeedDB fdb = new FeedDB();
        FeedCommentDB fdbc = new FeedCommentDB();
        FeedAttachDB fdba = new FeedAttachDB();
        // Only fdb begins and ends the transaction; the deletions, comments and attachments are
        // written between those calls, and a failure in any of them skips
        // setTransactionSuccessful.
        fdb.beginTransaction();
        try {
            // true here where every sync method passes false to addOrUpdateItems; these feeds
            // carry full bodies.
            fdb.addOrUpdateItems(feedList, true);
            fdb.setFeedsStateDel(deleteFeed);
            fdbc.addOrUpdateItems(commentList);
            fdba.addOrUpdateItems(attachList);
            fdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            fdb.endTransaction();
        }

        // The database is written whatever isRead is; the cache and its listeners change only when
        // isRead is true.
        if (isRead) {
            for (Feed feed : feedList) {
                FeedItem item = new FeedItem(feed);
                FeedCache.getInstance().addNewFeed(item);
            }

            for (long feedid : deleteFeed) {
                FeedCache.getInstance().deleteFeed(feedid);
            }

            // Only live ordinary comments (type 0, state 0) from other people reach the cache; the
            // current account's own comments are skipped.
            for (FeedComment comment : commentList) {
                if (comment.type == 0 && comment.state == 0 && comment.personId != GlobalData.currentAccount.person.personId) {
                    FeedCommentItem item = new FeedCommentItem(comment);
                    FeedCache.getInstance().addFeedComment(comment.feedId, item);
                }
            }
            // Praises are handled in a second pass, so all comments are added to the cache before
            // any praise, with the same live and not-own rules.
            for (FeedComment comment : commentList) {
                if (comment.type == 1 && comment.state == 0 && comment.personId != GlobalData.currentAccount.person.personId) {
                    FeedCache.getInstance().addNewPraiseById(comment);
                }
            }

            // One notice is sent after all cache changes, not one per item.
            FeedCache.getInstance().noticeUpdateFeed();
        }

        // Same background lookup as executeFeedPageListSync, started after the database write and
        // rechecking the cache per id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (long id : personId_getFromSelf) {
                    if (PersonCache.getPersonById(id) == null) {
                        ContactSingleManager singly = new ContactSingleManager();
                        try {
                            singly.sendRequest(id);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

        return feedId;
    }


    // 9. 发布朋友圈评论回复
    public void sendFeedCommentRequest(FeedComment comment,
                                       IMessageCallBack callback) throws IOException {
        SendFeedCommentMessage message = new SendFeedCommentMessage(comment);
        message.setmCallback(callback);
        BQQueueManager.getInstance().getSendMessageList("AppServer").putTransMessage(message);
    }

    /**
     * A parse exception is printed and swallowed here, so the method continues with whatever
     * values ack holds; states other than 0 and 2 change nothing.
     */
    public long executeFeedComment(FeedComment comment, byte[] message) throws ConvertDataException {
        DataParser dp = new DataParser(message);
        SMessageTransAck3 ack = new SMessageTransAck3();

        try {
            ack.convertByDp(dp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 添加评论到本地并且更新本地缓存
        FeedCommentDB commentDB = new FeedCommentDB();
        // On success the comment takes the server id and the time in milliseconds, and state 0,
        // before both cache and database are updated.
        if (ack.state == 0) {
            comment.commentId = ack.sid;
            comment.updateTime = ack.update_time * 1000;
            comment.state = 0;
            FeedCache.getInstance().changeCommentSuccessById(comment);

            commentDB.beginTransaction();
            try {
                // Any row already stored under the server commentId is removed first, before
                // setCommentSuccess writes this comment.
                if (commentDB.isExist(ack.sid) != null) {
                    commentDB.removeItemByCommentId(ack.sid);
                }
                commentDB.setCommentSuccess(comment);
                commentDB.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                commentDB.endTransaction();
            }
        } else if (ack.state == 2) {
            commentDB.beginTransaction();
            try {
                commentDB.removeItem(comment);
                commentDB.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                commentDB.endTransaction();
            }
            FeedCache.getInstance().delFailCommentById(comment);
        }
        return ack.state;
    }


    // 10. 朋友圈点赞
    public void sendGoodRequest(FeedComment comment, IMessageCallBack callback) throws IOException {
        // Only the feed id is sent; the comment object supplies it and is filled in later by
        // executeGoodRequest.
        SMessageTransSid message = new SMessageTransSid(comment.feedId, CommandConstant.CMDG_DONGTAI_ZAN_SEND);
        message.setmCallback(callback);
        BQQueueManager.getInstance().getSendMessageList("AppServer").putTransMessage(message);
    }

    public long executeGoodRequest(FeedComment comment, byte[] message) throws ConvertDataException {
        DataParser dp = new DataParser(message);

        SMessageTransAck3 ack = new SMessageTransAck3();
        ack.convertByDp(dp);

        // 添加点赞到本地并且更新本地缓存
        FeedCommentDB fcommentDB = new FeedCommentDB();
        // States 0 and 4 are both handled as an accepted praise, taking the server id and time.
        if (ack.state == 0 || ack.state == 4) {
            comment.commentId = ack.sid;
            comment.updateTime = ack.update_time * 1000;
            comment.state = 0;
            FeedCache.getInstance().changePraiseSuccessById(comment);

            fcommentDB.beginTransaction();
            try {
                fcommentDB.setPraiseSuccess(comment);
                fcommentDB.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                fcommentDB.endTransaction();
            }
        } else if (ack.state == 2) {
            fcommentDB.beginTransaction();
            try {
                fcommentDB.removeItem(comment);
                fcommentDB.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                fcommentDB.endTransaction();
            }
            FeedCache.getInstance().delFailPraiseById(comment);
        }
        return ack.state;
    }


    // 11. 取消朋友圈评论
    public void sendCancelComment(long commentId, IMessageCallBack callback) throws IOException {
        // Sends the comment id with CMDG_DONGTAI_COMMENT_DEL_SEND, the same command
        // sendCancelPraise uses.
        SMessageTransSid message = new SMessageTransSid(commentId, CommandConstant.CMDG_DONGTAI_COMMENT_DEL_SEND);
        message.setmCallback(callback);
        BQQueueManager.getInstance().getSendMessageList("AppServer").putTransMessage(message);
    }

    public long executeCancelComment(long commentId, byte[] message) throws ConvertDataException {
        DataParser dp = new DataParser(message);

        SMessageTransAck3 ack = new SMessageTransAck3();
        ack.convertByDp(dp);

        // States 0 and 2 both mark the comment deleted in the database; the cache is not touched
        // here.
        if (ack.state == 0 || ack.state == 2) {
            FeedCommentDB commentDB = new FeedCommentDB();
            commentDB.beginTransaction();
            try {
                commentDB.setStateDel(commentId);
                commentDB.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                commentDB.endTransaction();
            }
        }
        return ack.state;
    }

    // 12. 取消朋友圈点赞
    public void sendCancelPraise(long commentId, IMessageCallBack callback) throws IOException {
        // Uses the same command as sendCancelComment; the two differ only in how
        // executeCancelPraise updates the database.
        SMessageTransSid message = new SMessageTransSid(commentId, CommandConstant.CMDG_DONGTAI_COMMENT_DEL_SEND);
        message.setmCallback(callback);
        BQQueueManager.getInstance().getSendMessageList("AppServer").putTransMessage(message);
    }

    public long executeCancelPraise(long commentId, byte[] message) throws ConvertDataException {
        DataParser dp = new DataParser(message);

        SMessageTransAck3 ack = new SMessageTransAck3();
        ack.convertByDp(dp);

        // States 0 and 2 both mark the praise deleted through the praise-specific DB call; no
        // cache update is made.
        if (ack.state == 0 || ack.state == 2) {
            FeedCommentDB commentDB = new FeedCommentDB();
            commentDB.beginTransaction();
            try {
                commentDB.setPraiseStateDelById(commentId);
                commentDB.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                commentDB.endTransaction();
            }

        }
        return ack.state;
    }


    // 朋友圈背景部分
    //13. 朋友圈背景发送
    public void sendFeedBgSet(final long id, final long updatetime, IMessageCallBack callback) throws IOException {
        SMessageSetDongtaiBackground message = new SMessageSetDongtaiBackground(id, updatetime);
        message.setmCallback(callback);
        // Background requests go to the "QServer" queue, while every feed request above goes to
        // "AppServer".
        BQQueueManager.getInstance().getSendMessageList("QServer").putTransMessage(message);
    }

    public long executeFeedBgSet(final long id, final long updatetime, byte[] message) throws ConvertDataException {
        DataParser dp = new DataParser(message);
        SMessageTransAck2 ack = new SMessageTransAck2();
        // Background replies are parsed as SMessageTransAck2, not the SMessageTransAck3 used by
        // the feed replies.
        ack.convertByDp(dp);

        if (ack.state == 0) {
            FeedBGDataDB db = new FeedBGDataDB();
            // The server update_time is stored as received, without the multiply by 1000 that feed
            // and comment times get, and outside any transaction.
            db.setIsSendSuccess(id, ack.update_time);
        }
        return ack.state;
    }


    // 14. 朋友圈背景筛选
    public void sendFeedBgSelect(long contactid, long updatetime, IMessageCallBack callback) throws IOException {
        SMessageGetDongtaiBackground message = new SMessageGetDongtaiBackground(contactid, updatetime);
        message.setmCallback(callback);
        BQQueueManager.getInstance().getSendMessageList("QServer").putTransMessage(message);
    }

    public long executeFeedBgSelect(long contactid, long updatetime, byte[] message) throws ConvertDataException {
        DataParser dp = new DataParser(message);
        SMessageGetDongtaiBackgroundResult ack = new SMessageGetDongtaiBackgroundResult();
        ack.convertByDp(dp);

        // Storage needs a positive file id and a server time newer than the caller's; with
        // updatetime 100, a reply time of 120 is stored and 100 is skipped.
        if (ack.fileid > 0 && ack.update_time > updatetime) {
            FeedBGData item = new FeedBGData();
            item.fileId = ack.fileid;
            item.picSize = ack.filesize;
            item.updatetime = ack.update_time;
            item.state = 0;
            item.contactid = contactid;

            FeedBGDataDB db = new FeedBGDataDB();
            // coverFeedBGDataItem returns the stored row id; 0 means nothing was stored, so no
            // download starts.
            item.id = db.coverFeedBGDataItem(item);
            if (item.id != 0) {
                // The file name joins the contact id, file id and current milliseconds, for
                // example contact 7 and file 42 give "bg_7_42_" followed by the clock value.
                String fileName = "bg_" + contactid + "_" + ack.fileid + "_" + System.currentTimeMillis();
                FeedBGFileMsg.downLoadFeedBg(item, contactid, fileName);
            }

        }
        // Returns the file id rather than an ack state, so a caller sees 0 or less when the server
        // has no background.
        return ack.fileid;
    }

}
