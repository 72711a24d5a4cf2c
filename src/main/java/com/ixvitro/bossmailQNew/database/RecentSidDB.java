/*
 * Tracks received message sids in the "recentsid" table. Each row records a send sid, message
 * type, creator id, chat id and read flag, and a conversation is the pair (createid, chatid).
 * getFirstSyncRecvSids builds the sync list from the newest sids of each conversation, using
 * getLimitRecvSidsByBcId above each BaseChat's maxRecvSid, and then adds every sid whose type is
 * above 7. Paging uses getMoreRecvSidsByBcId and unread counts use getUnReadCount. Insert errors
 * are printed rather than thrown.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.RecentSid;
import com.ixvitro.bossmailQNew.socket.data.message.MessageType;

import java.util.ArrayList;
import java.util.List;

public class RecentSidDB extends AbstractDb {

    public static final String TABLE_NAME = "recentsid";
    public static final String RECV_SID = "recvsid";
    public static final String SEND_SID = "sendsid";
    public static final String MSGTYPE = "msg_type";
    public static final String CREATE_ID = "createid";
    public static final String ISREAD = "isread";
    public static final String CHATID = "chatid";
    /**
     * 移除过时的sid
     * @param sid 上一次比较sid
     */
    public void removeOuttimeSid(long sid) {
        // The comparison is strict, so with sid 500 a row at 499 is removed and a row at 500
        // stays.
        db.delete(TABLE_NAME, RECV_SID + " < ?", new String[]{sid + ""});
    }

    public void removeRecvSid(long sid) {
        db.delete(TABLE_NAME, RECV_SID + " = ?", new String[]{sid + ""});
    }

    /**
     * SQLiteDatabase.insert returns -1 instead of throwing when recvsid already exists, so a
     * duplicate is skipped. Other exceptions are printed.
     */
    public void insertRecentSid(RecentSid record) {
        try {
            ContentValues cv = convertRecentSidToCV(record);
            db.insert(TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到每个记录的最大前若干条数据的sid
     * @param remain 每个条目保留的最大sid数
     * @return 符合条件的sid列表
     */
    public List<Long> getFirstSyncRecvSids(int remain) {
        // Returns each distinct (createid, chatid, msg_type) combination for types 0–7, so a
        // conversation appears once for each type it holds.
        Cursor cursor = db.rawQuery("select distinct " + CREATE_ID + "," + CHATID + "," + MSGTYPE
                + " from " + TABLE_NAME
                + " where " + MSGTYPE + " < 8 ", null);
        // Rows with type 8 or above are not limited per conversation; every one of their sids is
        // returned.
        Cursor cursor2 = db.rawQuery("select " + RECV_SID + " from " + TABLE_NAME
                + " where " + MSGTYPE + " >7 ", null);
        List<Long> sids = new ArrayList<Long>();
        while (cursor.moveToNext()) {
            long createId = cursor.getLong(0);
            long chatId = cursor.getLong(1);
            long msgType = cursor.getLong(2);
            // If no BaseChat is returned, the lower bound is 0, so the newest sids of that
            // conversation above 0 (up to remain) are taken.
            BaseChat bc = MessageType.getBasechat(msgType, createId, chatId);
            long maxId = bc == null ? 0 : bc.maxRecvSid;
            // a conversation with rows of several types (messages, tips) gives its sids once
            for (long sid : getLimitRecvSidsByBcId(createId, chatId, remain, maxId)) {
                if (!sids.contains(sid)) sids.add(sid);
            }
        }
        cursor.close();
        // These sids are added without the contains check used above.
        while (cursor2.moveToNext()) {
            sids.add(cursor2.getLong(0));
        }
        cursor2.close();
        return sids;
    }

    /**
     * 得到每个详情的最多数据的sid
     * @param createId 登录状态下的id
     * @param chatId 对方id
     * @param remain 每次从一个条目中提取的最大数目
     * @return 符合条件的sid列表
     */
    public List<Long> getLimitRecvSidsByBcId(long createId, long chatId, long remain, long recvSid) {
        // Returns up to remain sids greater than recvSid, newest first. For example, with stored
        // sids 10–20, recvSid 15 and remain 3 the result is 20, 19, 18. Both numbers are joined
        // into the SQL text.
        Cursor cursor = db.rawQuery("select " + RECV_SID + " from " + TABLE_NAME
                + " where " + CREATE_ID + "=? and " + CHATID
                + "=? and " + RECV_SID + " > " + recvSid + " order by " + RECV_SID + " desc limit " + remain,
                new String[]{createId + "", chatId + ""});
        List<Long> sids = new ArrayList<Long>();
        while (cursor.moveToNext()) {
            sids.add(cursor.getLong(0));
        }
        cursor.close();
        return sids;
    }

    /**
     * Removes every row of the conversation, whatever its type or read state.
     */
    public void deleteRecvSids(long createId, long chatId) {
        db.delete(TABLE_NAME, CREATE_ID + "=? and " + CHATID + "=?",
                new String[]{createId + "", chatId + ""});
    }

    /**
     * 得到每个详情的更多数据的sid
     * @param createId 登录状态下的id
     * @param chatId 对方id
     * @param bpostion 提取的最大数目
     * @return 符合条件的sid列表
     */
    public List<Long> getMoreRecvSidsByBcId(long createId, long chatId, int bpostion, long minMessageSid, long minRecvSid) {
        // Picks the paging boundary. If minMessageSid is positive the filter is sendsid <
        // minMessageSid, otherwise recvsid < minRecvSid. For example, 0 and 100 with bpostion 20
        // returns up to 20 recvsids below 100, newest first. Results are always ordered by
        // recvsid.
        String tempStr = "";
        if (minMessageSid > 0) {
            tempStr = SEND_SID + "<" + minMessageSid;
        } else {
            tempStr = RECV_SID + "<" + minRecvSid;
        }
        Cursor cursor = db.rawQuery("select " + RECV_SID + " from " + TABLE_NAME
                + " where " + CREATE_ID + "=? and " + CHATID + "=? and " + tempStr
                + " order by " + RECV_SID + " desc limit " + bpostion, new String[]{createId + "", chatId + ""});
        List<Long> sids = new ArrayList<Long>();
        while (cursor.moveToNext()) {
            sids.add(cursor.getLong(0));
        }
        cursor.close();
        return sids;
    }

    /**
     * Has no order by clause, so the order of the returned sids is not fixed.
     */
    public List<Long> getRecvSidsByBcId(long createId, long chatId) {
        Cursor cursor = db.rawQuery("select " + RECV_SID + " from " + TABLE_NAME
                + " where " + CREATE_ID + "=? and " + CHATID + "=?", new String[]{createId + "", chatId + ""});
        List<Long> sids = new ArrayList<Long>();
        while (cursor.moveToNext()) {
            sids.add(cursor.getLong(0));
        }
        cursor.close();
        return sids;
    }

    /**
     * 得到未读的数目
     * @return 未读数目
     */
    public int getUnReadCount(long createId, long chatId, long minMessageSid, long minRecvSid) {
        // Both bounds are compared with recvsid and are strict, so with 5 and 10 only unread rows
        // with sids 6–9 are counted. The result is 0 when minMessageSid ≥ minRecvSid or when no
        // row matches.
        Cursor cursor = db.rawQuery("select count(" + RECV_SID + ") from " + TABLE_NAME
                + " where " + CREATE_ID + "=? and " + CHATID + "=? and "
                + RECV_SID + " > " + minMessageSid + " and " + RECV_SID + " < " + minRecvSid + " and " + ISREAD + "=0",
                new String[]{createId + "", chatId + ""});
        int unreadcount = 0;
        if (cursor.moveToNext()) {
            unreadcount = cursor.getInt(0);
        }
        cursor.close();
        return unreadcount;
    }

    /**
     * Catching each element keeps one failure from stopping the rest; insertRecentSid also catches
     * errors on its own.
     */
    public void insertRecentSids(List<RecentSid> sids) {
        for (RecentSid recentSid : sids) {
            try {
                insertRecentSid(recentSid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isRead is stored as a Boolean, which SQLite saves as 1 or 0. That matches the == 1 test in
     * convertCursorToRecentSid and isread=0 in getUnReadCount.
     */
    protected ContentValues convertRecentSidToCV(RecentSid record) {
        ContentValues values = new ContentValues();
        values.put(RECV_SID, record.recvSid);
        values.put(SEND_SID, record.sendSid);
        values.put(MSGTYPE, record.msgType);
        values.put(CHATID, record.chatId);
        values.put(ISREAD, record.isRead);
        values.put(CREATE_ID, record.createId);
        return values;
    }

    /**
     * Looks up indexes by name on every call, so column order does not matter, but all six columns
     * must be in the cursor.
     */
    protected RecentSid convertCursorToRecentSid(Cursor cursor) {
        RecentSid record = new RecentSid();
        record.recvSid = cursor.getLong(cursor.getColumnIndex(RECV_SID));
        record.sendSid = cursor.getLong(cursor.getColumnIndex(SEND_SID));
        record.msgType = cursor.getInt(cursor.getColumnIndex(MSGTYPE));
        record.createId = cursor.getLong(cursor.getColumnIndex(CREATE_ID));
        record.chatId = cursor.getLong(cursor.getColumnIndex(CHATID));
        record.isRead = cursor.getLong(cursor.getColumnIndex(ISREAD)) == 1 ? true : false;
        return record;
    }

    /**
     * recvsid is the primary key, so each received sid is stored at most once. Because the type is
     * "long" rather than "integer", it is not the rowid.
     */
    public static String getCreateSQL() {
        return "create table if not exists " + TABLE_NAME + "(" + //
                RECV_SID + " long primary key," + //
                SEND_SID + " long," + //
                MSGTYPE + " long," + //
                CREATE_ID + " long," + //
                ISREAD + " integer," + //
                CHATID + " long" + //
                ");";
    }

    public static String getDestroySQL() {
        return "drop table if exists " + TABLE_NAME + ";";
    }

}
