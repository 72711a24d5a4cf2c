package com.ixvitro.bossmailQNew.manage.feed;

import com.ixvitro.bossmailQNew.activity.iupdate.feed.IFeedMessageNotice;
import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.entity.FeedMessageEntity;
import com.ixvitro.bossmailQNew.data.entity.FeedSetting;
import com.ixvitro.bossmailQNew.data.entity.feedmsg.FeedMessageFactory;
import com.ixvitro.bossmailQNew.feedDatabase.FeedAttachDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedCommentDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedMessageDB;
import com.ixvitro.bossmailQNew.socket.data.SMessageAck;
import com.ixvitro.bossmailQNew.socket.data.feed.SMessageTransAck3;
import com.ixvitro.bossmailQNew.socket.data.feed.SMessageTransSid;
import com.ixvitro.bossmailQNew.socket.data.feed.SendDelMyFeedMsgMessage;
import com.ixvitro.bossmailQNew.socket.data.feed.SendFeedMsgSelectMessage;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Send and execute methods for the "my feed messages" (mentions, replies, comments, praises of my
 * feeds) on the "AppServer" send list:
 * 30020 sync list (ack = last message time in seconds) -> packet 30021: count, then (id, feedId,
 * feedCommentId, fromId, type, time (s), state)...;
 * 30024 message select (SendFeedMsgSelectMessage) -> packet 30025, whose body is that of the feed
 * select reply 30015 (the feeds and comments the messages refer to);
 * 30026 read (trans, sid = the largest read message id) -> 30027;
 * 30028 delete (SendDelMyFeedMsgMessage) -> 30029 (trans SMessageTransAck3).
 */
public class FeedMessageManager {

    /** At most this many undownloaded messages are asked for in one select. */
    private static final int MAX_SELECT_COUNT = 100;

    private static List<IFeedMessageNotice> noticeList = new ArrayList<IFeedMessageNotice>();

    public static void registerNotice(IFeedMessageNotice notice) {
        synchronized (noticeList) {
            if (!noticeList.contains(notice)) {
                noticeList.add(notice);
            }
        }
    }

    public static void removeNotice(IFeedMessageNotice notice) {
        synchronized (noticeList) {
            noticeList.remove(notice);
        }
    }

    private static void notifyRefreshFeedMessage() {
        synchronized (noticeList) {
            for (IFeedMessageNotice notice : noticeList) {
                notice.notifyRefreshFeedMessage();
            }
        }
        // The main screen's feed tab shows the unread count too.
        if (FeedCache.getInstance().iMainNotice != null) {
            FeedCache.getInstance().iMainNotice.updateFeed(false);
        }
    }

    // 1. 我的消息列表同步
    public void sendMyFeedSyncList() throws IOException {
        long updateTime = FeedSetting.getInstance().getFeedMessageUpdateTime();
        SMessageAck message = new SMessageAck(updateTime / 1000, CommandConstant.CMDG_DONGTAI_MESSAGE_LIST_SELECT);
        BQQueueManager.getInstance().getSendMessageList("AppServer").putMessage(message);
    }

    /**
     * Stores the listed messages. New ones are stored as not downloaded; known ones keep their
     * download flag and take the other fields. The undownloaded messages are then asked for.
     */
    public void executeMyFeedSyncList(byte[] message) {
        try {
            long updateTime = FeedSetting.getInstance().getFeedMessageUpdateTime();
            DataParser dp = new DataParser(message);
            SMessagePacket packet = new SMessagePacket();
            packet.fromBytes(dp);

            List<FeedMessageEntity> list = new ArrayList<FeedMessageEntity>();
            long count = dp.parseLong();
            for (long i = 0; i < count; i++) {
                FeedMessageEntity entity = new FeedMessageEntity();
                entity.id = dp.parseLong();
                entity.feedId = dp.parseLong();
                entity.feedCommentId = dp.parseLong();
                entity.fromId = dp.parseLong();
                entity.type = (short) dp.parseLong();
                entity.updateTime = dp.parseLong() * 1000;
                entity.state = (short) dp.parseLong();
                entity.isDown = false;
                if (entity.updateTime > updateTime) {
                    updateTime = entity.updateTime;
                }
                list.add(entity);
            }

            FeedMessageDB fdb = new FeedMessageDB();
            fdb.beginTransaction();
            try {
                for (FeedMessageEntity entity : list) {
                    FeedMessageEntity old = fdb.findItemById(entity.id);
                    if (old == null) {
                        fdb.addItem(entity);
                    } else {
                        entity.isDown = old.isDown;
                        entity.isRead = old.isRead;
                        fdb.updateItem(entity);
                    }
                }
                fdb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                fdb.endTransaction();
            }

            if (updateTime != 0) {
                FeedSetting.getInstance().setFeedMessageUpdateTime(updateTime);
            }

            List<Long> ids = fdb.getLastestUnloadFeedmsgIds(MAX_SELECT_COUNT);
            if (ids.size() > 0) {
                SendFeedMsgSelectMessage select = new SendFeedMsgSelectMessage(ids);
                BQQueueManager.getInstance().getSendMessageList("AppServer").putMessage(select);
            } else {
                FeedMessageCache.getInstance().loadData();
                notifyRefreshFeedMessage();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the feeds and comments of the reply, then marks as downloaded every undownloaded
     * message whose feed (and comment, for comment types) is now stored, and counts the unread
     * messages again.
     */
    public void executeFeedMsgSelect(byte[] message) {
        try {
            new FeedHandlerManager().executeFeedSelect(message, false);
        } catch (ConvertDataException e) {
            e.printStackTrace();
            return;
        }

        FeedMessageDB fmdb = new FeedMessageDB();
        FeedDB fdb = new FeedDB();
        FeedCommentDB fcdb = new FeedCommentDB();
        FeedAttachDB fadb = new FeedAttachDB();
        List<Long> ids = fmdb.getLastestUnloadFeedmsgIds(MAX_SELECT_COUNT);
        for (long id : ids) {
            FeedMessageEntity entity = fmdb.findItemById(id);
            if (entity != null && FeedMessageFactory.createFeedMessage(entity, fdb, fcdb, fadb) != null) {
                fmdb.updateDownTrue(id);
            }
        }

        FeedMessageCache.getInstance().loadData();
        notifyRefreshFeedMessage();
    }

    // 2. 消息已读，maxId 为已读到的最大消息ID
    public void sendFeedMsgRead(long maxId) throws IOException {
        SMessageTransSid message = new SMessageTransSid(maxId, CommandConstant.CMDG_DONGTAI_MESSAGE_READ);
        BQQueueManager.getInstance().getSendMessageList("AppServer").putTransMessage(message);
    }

    // 3. 删除全部消息（ID小于等于maxId）
    public void sendDelAllRequest(IMessageCallBack callback, long maxId) throws IOException {
        SendDelMyFeedMsgMessage message = new SendDelMyFeedMsgMessage(maxId);
        message.setmCallback(callback);
        BQQueueManager.getInstance().getSendMessageList("AppServer").putTransMessage(message);
    }

    // 4. 删除单条（或多条）消息
    public void sendDelSingleFeedMsgRequest(List<Long> ids, IMessageCallBack callback) throws IOException {
        SendDelMyFeedMsgMessage message = new SendDelMyFeedMsgMessage(ids);
        message.setmCallback(callback);
        BQQueueManager.getInstance().getSendMessageList("AppServer").putTransMessage(message);
    }

    /**
     * State 0 removes the listed messages from the database. The state is returned.
     */
    public long executeDelMyFeedMsg(byte[] message, List<Long> ids) throws ConvertDataException {
        DataParser dp = new DataParser(message);
        SMessageTransAck3 ack = new SMessageTransAck3();
        ack.convertByDp(dp);
        if (ack.state == 0) {
            new FeedMessageDB().deleteItemsByIds(ids);
        }
        return ack.state;
    }

    /**
     * State 0 removes every message whose id is not above maxId. The state is returned.
     */
    public long executeDelMyFeedMsg(byte[] message, long maxId) throws ConvertDataException {
        DataParser dp = new DataParser(message);
        SMessageTransAck3 ack = new SMessageTransAck3();
        ack.convertByDp(dp);
        if (ack.state == 0) {
            new FeedMessageDB().deleteAllFeedMessage(maxId);
        }
        return ack.state;
    }
}
