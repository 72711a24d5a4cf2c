/*
 * Stores one background picture record per contact in the feedbackground table: the file id and
 * size, a local path, a state and an update time. Lookups go by contactid or _id. The cover and
 * set methods first read the contact's row to decide whether to insert a new row or update the
 * existing one. State 0 is written when a new file id replaces the old one, and state 1 when a
 * path is saved or sending succeeds. setIsSendSuccess and getSelfPicId use
 * GlobalData.currentAccount.person.personId as the contact id, and column positions are cached
 * statically in cursorToItem.
 */
package com.ixvitro.bossmailQNew.feedDatabase;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FeedBGData;
import com.ixvitro.bossmailQNew.util.StringUtil;

public class FeedBGDataDB extends FeedAbstractDB<FeedBGData> {
    protected static final String TABLE_NAME = "feedbackground";
    protected static final String ID = "_id";
    protected static final String CONTACTID = "contactid";
    protected static final String PICID = "picid";
    protected static final String PICSIZE = "picsize";
    protected static final String PICPATH = "picpath";
    protected static final String STATE = "state";
    protected static final String UPDATETIME = "updatetime";
    /**
     * Static indexes filled in on the first cursorToItem call and shared by all instances.
     */
    protected static int idPos;
    protected static int contactIdPos;
    protected static int picidPos;
    protected static int picsizePos;
    protected static int picpathPos;
    protected static int statePos;
    protected static int updatetimePos;

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public long addItem(FeedBGData item) {
        // No _id is in the values, so SQLite assigns the key; the result is -1 if the insert
        // fails.
        return sdb.insert(TABLE_NAME, null, itemToContentValues(item));
    }

    @Override
    public FeedBGData cursorToItem(Cursor cursor) {
        FeedBGData feedBGData = new FeedBGData();
        // Indexes are resolved only while updatetimePos is 0 and are reused afterwards, so every
        // cursor passed in must carry this table's columns in the same order.
        if (updatetimePos == 0) {
            idPos = cursor.getColumnIndex(ID);
            contactIdPos = cursor.getColumnIndex(CONTACTID);
            picidPos = cursor.getColumnIndex(PICID);
            picsizePos = cursor.getColumnIndex(PICSIZE);
            picpathPos = cursor.getColumnIndex(PICPATH);
            statePos = cursor.getColumnIndex(STATE);
            updatetimePos = cursor.getColumnIndex(UPDATETIME);
        }
        feedBGData.id = cursor.getLong(idPos);
        feedBGData.contactid = cursor.getLong(contactIdPos);
        // The picid column maps to fileId.
        feedBGData.fileId = cursor.getLong(picidPos);
        feedBGData.picSize = cursor.getLong(picsizePos);
        feedBGData.picPath = cursor.getString(picpathPos);
        feedBGData.state = cursor.getShort(statePos);
        feedBGData.updatetime = cursor.getLong(updatetimePos);
        return feedBGData;
    }

    @Override
    public ContentValues itemToContentValues(FeedBGData item) {
        ContentValues values = new ContentValues();
        values.put(CONTACTID, item.contactid);
        values.put(PICID, item.fileId);
        values.put(PICSIZE, item.picSize);
        values.put(PICPATH, item.picPath);
        values.put(STATE, item.state);
        values.put(UPDATETIME, item.updatetime);
        return values;
    }

    public FeedBGData getFeedBGDatabyContactId(long contactId) {
        FeedBGData result = null;
        // contactid is not unique in the schema, so only the first returned row is used; null
        // comes back when none matches.
        Cursor cursor = sdb.rawQuery("select * from " + getTableName() + " where "
                + CONTACTID + " = " + contactId, null);
        if (cursor.moveToNext()) {
            result = cursorToItem(cursor);
        }
        cursor.close();
        return result;
    }

    public FeedBGData getFeedBGDatabyId(long id) {
        FeedBGData result = null;
        Cursor cursor = sdb.rawQuery("select * from " + getTableName() + " where "
                + ID + " = " + id, null);
        if (cursor.moveToNext()) {
            result = cursorToItem(cursor);
        }
        cursor.close();
        return result;
    }

    public long getSelfPicId() {
        long picId = 0;
        // Reads the row for the current account's person id from GlobalData and returns its picid,
        // or 0 if there is no such row.
        Cursor c = sdb.rawQuery("select * from " + getTableName() + " where "
                + CONTACTID + " = " + GlobalData.currentAccount.person.personId, null);
        if (c != null) {
            if (c.moveToFirst()) {
                FeedBGData data = cursorToItem(c);
                picId = data.fileId;
            }
        }
        c.close();
        return picId;
    }

    public void setIsSendSuccess(long fileId, long updateTime) {
        // Sets state 1 and stamps the time only on the current account's row with this picid;
        // another contact's row with the same picid is left untouched.
        sdb.execSQL("update " + getTableName() + " set " + STATE + " = 1, "
                + UPDATETIME + " = " + updateTime
                + " where " + PICID + " = " + fileId
                + " and " + CONTACTID + " = " + GlobalData.currentAccount.person.personId);
    }

    public void updateFileidAndTime(long id, long fileId, long picSize, long updatetime) {
        // A new file resets state to 0 along with the new picid, size and time; picpath is not
        // touched.
        sdb.execSQL("update " + getTableName()
                + " set " + STATE + " = 0, " + UPDATETIME + " = " + updatetime
                + ", " + PICID + " = " + fileId
                + ", " + PICSIZE + " = " + picSize
                + " where " + ID + " = " + id);
    }

    /**
     * With no row for the contact, this inserts one and returns the new id. If the stored state
     * differs from FeedBGData.STATE_UNSEND, it updates that row's file id, size and time and
     * returns the row's id. If the state equals STATE_UNSEND, nothing is written and 0 is
     * returned.
     */
    public long coverFeedBGDataItem(FeedBGData item) {
        long id = 0;
        FeedBGData itemInDB = getFeedBGDatabyContactId(item.contactid);
        if (itemInDB == null) {
            id = addItem(item);
        } else if (itemInDB.state != FeedBGData.STATE_UNSEND) {
            id = itemInDB.id;
            updateFileidAndTime(itemInDB.id, item.fileId, item.picSize, item.updatetime);
        }
        return id;
    }

    public long setFeedBGData(FeedBGData item) {
        long id = 0;
        FeedBGData itemInDB = getFeedBGDatabyContactId(item.contactid);
        if (itemInDB == null) {
            id = addItem(item);
        } else {
            // item.id takes the stored key so that updateItem replaces that row; the return value
            // stays 0 on this branch, so a 0 result does not mean failure.
            item.id = itemInDB.id;
            updateItem(item);
        }
        return id;
    }

    public void setPath(String path, long id, long fileId) {
        FeedBGData itemInDB = getFeedBGDatabyId(id);
        // The path is written only if the row still holds the same file id, which also sets state
        // 1; for example, with a stored picid of 7, a call with fileId 5 changes nothing.
        if (itemInDB != null && itemInDB.fileId == fileId) {
            sdb.execSQL("update " + getTableName() + " set " + PICPATH
                    + " = '" + StringUtil.changeChar(path)
                    + "',state = 1 where _id = " + id);
        }
    }

    public void deleteItemTimeBefore(long time) {
        // Only rows strictly earlier than time are deleted; rows whose updatetime equals time
        // stay.
        sdb.execSQL("delete from " + getTableName() + " where " + UPDATETIME + " < "
                + time);
    }

    public void deleteAllItem() {
        // Empties the table but keeps its definition.
        sdb.execSQL("delete from " + getTableName());
    }

    @Override
    public void removeItem(FeedBGData item) {
        sdb.delete(TABLE_NAME, ID + "=?", new String[] {
                "" + item.id
        });
    }

    @Override
    public void updateItem(FeedBGData item) {
        ContentValues values = itemToContentValues(item);
        // Replaces all mapped columns of the row whose _id is item.id.
        sdb.update(getTableName(), values, ID + "=?", new String[] {
                "" + item.id
        });
    }

    @Override
    public void updateItemField(Long key, String fieldName, String value) {
        ContentValues values = new ContentValues();
        values.put(fieldName, value);
        // Writes a string value into one column of the row keyed by _id.
        super.updateItemByField(ID, key.toString(), values);
    }

    public static String getCreateSQL() {
        StringBuilder sb = new StringBuilder("create table if not exists ");
        sb.append(TABLE_NAME);
        // _id is the integer primary key; the long and short type names get numeric affinity in
        // SQLite.
        sb.append("(" + ID + " integer primary key," + CONTACTID + " long," + PICID
                + " long," + PICSIZE + " long," + PICPATH + " varchar,"
                + STATE + " short," + UPDATETIME + " long );");
        return sb.toString();
    }

    public static String getDestroySQL() {
        return "drop table if exists " + TABLE_NAME + ";";
    }
}
