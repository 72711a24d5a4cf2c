/*
 * Stores feed notification messages and turns them into FeedMessage objects. Rows are keyed by the
 * server's message ID and carry two flags: isdown=1 marks rows whose details have been fetched,
 * and the list and count queries only take rows with state 0. getMaxLoadedId and
 * getLastestUnloadFeedmsgIds work together to find newer rows still to fetch, while setDownState
 * and updateDownTrue mark them downloaded. The read methods build each FeedMessage through
 * FeedMessageFactory, using the feed, comment and attachment tables.
 */
package com.ixvitro.bossmailQNew.feedDatabase;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.entity.FeedMessage;
import com.ixvitro.bossmailQNew.data.entity.FeedMessageEntity;
import com.ixvitro.bossmailQNew.data.entity.feedmsg.FeedMessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈通知消息表
 */
public class FeedMessageDB extends FeedAbstractDB<FeedMessageEntity> {
    protected static final String TABLE_NAME = "feedmessage";
    protected static final String ID = "_id";//主键
    protected static final String FEEDID = "feedid";//朋友圈主贴ID
    protected static final String FEEDCOMMENTID = "feed_comment_id";//朋友圈评论ID
    protected static final String FROMID = "fromid";//消息关联的用户ID
    protected static final String TYPE = "type";//消息类型
    protected static final String UPDATE_TIME = "update_time";//消息更新时间
    protected static final String STATE = "state";//消息状态
    protected static final String ISREAD = "isread";//是否阅读
    protected static final String ISDOWN = "isdown";//是否已下载


    /**
     * Column positions taken from the first cursor handed to cursorToItem; being static, they are
     * reused by every instance afterwards, and a statePos of 0 means they have not been looked up
     * yet.
     */
    protected static int idPos = 0;
    protected static int feedIdPos = 0;
    protected static int feedCommentIdPos = 0;
    protected static int fromIdPos = 0;
    protected static int typePos = 0;
    protected static int updateTimePos = 0;
    protected static int statePos = 0;
    protected static int isReadPos = 0;
    protected static int isDownPos = 0;

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * 删除ID小于等于参数的所有朋友圈消息
     *
     * @param maxID
     */
    public void deleteAllFeedMessage(long maxID) {
        // Removes every row up to and including maxID, whatever its state or download flag.
        sdb.execSQL("delete from " + TABLE_NAME + " where " + ID + "<=" + maxID);
    }

    /**
     * 删除旧的朋友圈消息
     *
     * @param size
     */
    public void deleteOldFeedMessage(int size) {
        // The offset size-1 picks the size-th newest downloaded state-0 row. With size 100, that
        // row and the 99 newer such rows stay, and every row with a lower ID is deleted whatever
        // its flags. With fewer matching rows nothing is deleted.
        Cursor cursor = sdb.rawQuery("select " + ID + " from " + TABLE_NAME + " where " + ISDOWN + "=1 and " + STATE + "=0 order by " + ID + " desc limit ?,1", new String[]{(size - 1) + ""});
        long id = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getLong(0);
            sdb.execSQL("delete from " + TABLE_NAME + " where " + ID + "<?", new String[]{id + ""});
        }
        cursor.close();
    }

    /**
     * 获得最新的几条没有拉取详情的消息ID
     *
     * @return
     */
    public List<Long> getLastestUnloadFeedmsgIds(int count) {
        List<Long> ids = new ArrayList<Long>();
        // Only rows above the highest downloaded state-0 ID are taken, so lower undownloaded rows
        // are not offered again; the newest count IDs come first.
        long minid = getMaxLoadedId();
        Cursor crs = sdb.rawQuery("select " + ID + " from " + TABLE_NAME + " where "
                + ISDOWN + "<1 and " + STATE + "=0 and " + ID + ">? order by " + ID
                + " desc limit " + count, new String[]{minid + ""});
        while (crs.moveToNext()) {
            ids.add(crs.getLong(0));
        }
        crs.close();
        return ids;
    }

    /**
     * 获得ID大于参数的、状态为0且已下载的消息
     *
     * @param minid
     * @return
     */
    public List<FeedMessage> getUnreadFeedMessages(long minid) {
        List<FeedMessage> ret = new ArrayList<FeedMessage>();
        // Ordered by update time, newest first, with the ID breaking ties.
        String sql = "select * from " + TABLE_NAME + " where " + ID + ">? and "
                + STATE + "=0 and " + ISDOWN + "=1 order by " + UPDATE_TIME
                + " desc," + ID + " desc";
        Cursor crs = sdb.rawQuery(sql, new String[]{minid + ""});
        // One instance of each related table serves every row the factory builds; rows for which
        // the factory returns null are left out of the result.
        FeedDB fdb = new FeedDB();
        FeedCommentDB fcdb = new FeedCommentDB();
        FeedAttachDB fadb = new FeedAttachDB();
        while (crs.moveToNext()) {
            FeedMessageEntity fme = cursorToItem(crs);
            FeedMessage fm = FeedMessageFactory.createFeedMessage(fme, fdb, fcdb, fadb);
            if (fm != null) {
                ret.add(fm);
            }
        }
        crs.close();
        return ret;
    }

    /**
     * 获得最新几条的朋友圈消息
     *
     * @param size
     * @return
     */
    public List<FeedMessage> getLatestFeedMessages(int size) {
        List<FeedMessage> ret = new ArrayList<FeedMessage>();
        // Unlike getUnreadFeedMessages, this orders by ID rather than update time.
        String sql = "select * from " + TABLE_NAME + " where " + STATE + "=0 and " + ISDOWN + "=1 order by " + ID + " desc limit " + size;
        Cursor crs = sdb.rawQuery(sql, null);
        FeedDB fdb = new FeedDB();
        FeedCommentDB fcdb = new FeedCommentDB();
        FeedAttachDB fadb = new FeedAttachDB();
        while (crs.moveToNext()) {
            FeedMessageEntity fme = cursorToItem(crs);
            FeedMessage fm = FeedMessageFactory.createFeedMessage(fme, fdb, fcdb, fadb);
            if (fm != null) {
                ret.add(fm);
            }
        }
        crs.close();
        return ret;
    }

    /**
     * Counts the rows getLatestFeedMessages reads before the factory drops any, i.e. the smaller
     * of size and the number of downloaded state-0 rows: 50 such rows and size 20 give 20.
     */
    public int getLatestFeedMessagesCount(int size) {
        String sql = "select count(*) from (select " + ID + " from " + TABLE_NAME + " where " + STATE + "=0 and " + ISDOWN + "=1 order by " + ID + " desc limit " + size + ")";
        Cursor crs = sdb.rawQuery(sql, null);
        int ret = 0;
        if (crs.moveToNext()) {
            ret = crs.getInt(0);
        }
        crs.close();
        return ret;
    }

    public int getUnreadCountByMaxReadedId(long maxid) {
        String sql = "select count(*) from " + TABLE_NAME + " where "
                + ID + ">? and " + ISDOWN + "=1 and " + STATE + "=0";
        Cursor crs = sdb.rawQuery(sql, new String[]{maxid + ""});
        // count(*) always yields exactly one row, even on an empty table, so the first row is read
        // without checking.
        crs.moveToFirst();
        int ret = crs.getInt(0);
        crs.close();
        return ret;
    }

    /**
     * Same delete as removeItem, taking the bare ID.
     */
    public void removeItemById(long id) {
        String where = ID + "=?";
        String[] args = new String[]{id + ""};
        sdb.delete(getTableName(), where, args);
    }


    /**
     * 根据服务器传递来的数据 设置ID的下载状态
     *
     * @param array
     * @param flag
     */
    public void setDownState(List<FeedMessageEntity> array, boolean flag) {
        // Known IDs only get their download flag set to flag. Unknown ones are inserted with every
        // field from the entity, including the entity's own isDown rather than flag.
        for (FeedMessageEntity fme : array) {
            List<FeedMessageEntity> flist = getItemsByField(ID, fme.id + "");
            if (flist.size() > 0) {
                sdb.execSQL("update " + TABLE_NAME + " set " + ISDOWN + "=" + (flag ? 1 : 0) + " where " + ID + "=?", new String[]{fme.id + ""});
            } else {
                addItem(fme);
            }
        }
    }

    /**
     * 设置已从服务器下载数据
     *
     * @param id
     */
    public void updateDownTrue(long id) {
        // The string 1 ends up as the integer 1 because the declared type short gives the column
        // NUMERIC affinity in SQLite.
        updateItemField(id, ISDOWN, "1");
    }

    /**
     * 删除feedmessage表中记录
     *
     * @param ids
     */
    public void deleteItemsByIds(List<Long> ids) {
        // All deletions run in one transaction through removeItemsByField.
        List<String> sids = new ArrayList<String>(ids.size());
        for (Long id : ids) {
            sids.add(id + "");
        }
        removeItemsByField(ID, sids);
    }

    /**
     * 找到对应ID的消息
     *
     * @param id
     * @return
     */
    public FeedMessageEntity findItemById(long id) {
        // Returns null when no row has that ID; the primary key allows at most one match.
        List<FeedMessageEntity> ret = getItemsByField(ID, id + "");
        if (ret.size() > 0) {
            return ret.get(0);
        } else {
            return null;
        }
    }


    @Override
    public ContentValues itemToContentValues(FeedMessageEntity item) {
        ContentValues ret = new ContentValues();
        // isRead and isDown are booleans, which Android stores as 1 or 0, matching the ==1 tests
        // in cursorToItem.
        ret.put(ID, item.id);//id
        ret.put(FEEDID, item.feedId);//feedid
        ret.put(FEEDCOMMENTID, item.feedCommentId);
        ret.put(FROMID, item.fromId);
        ret.put(TYPE, item.type);
        ret.put(UPDATE_TIME, item.updateTime);
        ret.put(STATE, item.state);
        ret.put(ISREAD, item.isRead);
        ret.put(ISDOWN, item.isDown);
        return ret;
    }

    @Override
    public FeedMessageEntity cursorToItem(Cursor cursor) {
        FeedMessageEntity ret = new FeedMessageEntity();
        // Positions are looked up once and assumed to hold for later cursors; every cursor this
        // class passes here selects all columns of this table.
        if (statePos == 0) {
            idPos = cursor.getColumnIndex(ID);
            feedIdPos = cursor.getColumnIndex(FEEDID);
            feedCommentIdPos = cursor.getColumnIndex(FEEDCOMMENTID);
            fromIdPos = cursor.getColumnIndex(FROMID);
            typePos = cursor.getColumnIndex(TYPE);
            updateTimePos = cursor.getColumnIndex(UPDATE_TIME);
            statePos = cursor.getColumnIndex(STATE);
            isReadPos = cursor.getColumnIndex(ISREAD);
            isDownPos = cursor.getColumnIndex(ISDOWN);
        }
        ret.id = cursor.getLong(idPos);//id
        ret.feedId = cursor.getLong(feedIdPos);
        ret.feedCommentId = cursor.getLong(feedCommentIdPos);
        ret.fromId = cursor.getLong(fromIdPos);
        ret.type = cursor.getShort(typePos);
        ret.updateTime = cursor.getLong(updateTimePos);
        ret.state = cursor.getShort(statePos);
        // Only the value 1 counts as true for either flag.
        ret.isRead = cursor.getShort(isReadPos) == 1;
        ret.isDown = cursor.getShort(isDownPos) == 1;
        return ret;
    }

    @Override
    public void updateItemField(Long itemid, String field, String value) {
        ContentValues cv = new ContentValues();
        cv.put(field, value);
        // The ID is matched as a string against the primary key; the field name is used as given.
        super.updateItemByField(ID, itemid.toString(), cv);
    }

    public void deleteItems(List<FeedMessageEntity> items) {
        // Deletes in one transaction, keyed by each entity's id, like deleteItemsByIds.
        List<String> ids = new ArrayList<String>(items.size());
        for (FeedMessageEntity item : items) {
            ids.add(item.id + "");
        }
        removeItemsByField(ID, ids);
    }

    @Override
    public void removeItem(FeedMessageEntity item) {
        sdb.delete(TABLE_NAME, ID + "=?", new String[]{item.id + ""});
    }

    @Override
    public void updateItem(FeedMessageEntity item) {
        ContentValues cv = itemToContentValues(item);
        // Rewrites every column of the row with that ID; nothing is inserted when no row matches.
        sdb.update(TABLE_NAME, cv, ID + "=?", new String[]{item.id + ""});
    }

    @Override
    public long addItem(FeedMessageEntity item) {
        ContentValues cv = itemToContentValues(item);
        // Returns the new row ID, which equals item.id because the ID column is an integer primary
        // key; SQLiteDatabase.insert returns -1 when that ID already exists.
        return sdb.insert(getTableName(), null, cv);
    }

    public void deleteAllItem() {
        // Empties the table but keeps its definition.
        sdb.execSQL("delete from " + TABLE_NAME);
    }


    /**
     * 返回表中最大的ID,已拉取下来的，可以跟服务器同步数据的
     *
     * @return
     */
    public long getMaxLoadedId() {
        // The highest downloaded state-0 ID, which getLastestUnloadFeedmsgIds uses as the lower
        // bound for rows still to fetch.
        String sql = "select max(" + ID + ") from " + TABLE_NAME + " where " + ISDOWN + "=1 and " + STATE + "=?";
        Cursor crs = sdb.rawQuery(sql, new String[]{"0"});
        crs.moveToFirst();
        long ret = crs.getLong(0);
        crs.close();
        return ret;
    }

    public static String getCreateSQL() {
        // The ID is an integer primary key, so it aliases the SQLite rowid and holds the server's
        // message ID exactly as inserted; the types long and short give NUMERIC affinity.
        String sql = "create table if not exists " + TABLE_NAME + "(" + ID
                + " integer primary key," + FEEDID + " long," + FEEDCOMMENTID
                + " long," + FROMID + " long," + TYPE + " short,"
                + UPDATE_TIME + " long," + STATE + " short,"
                + ISREAD + " short,"
                + ISDOWN + " short" + " " + ");";
        return sql;
    }

    public static String getDestroySQL() {
        String sql = "drop table if exists " + TABLE_NAME + ";";
        return sql;
    }
}
