/*
 * Keeps the pictures and files attached to feeds in the feedattach table. Each attachment is one
 * row, with a generated _id, a feedid and an idinfeed link, the file id in picid, sizes, two local
 * paths, rotation and download and send flags. Rows are added through addItem, either directly or
 * only when the feedid and picid pair is not yet stored. They are then found by feedid, idinfeed,
 * picid or _id for narrower update and delete statements. updateFeedIdByIdInFeed rewrites feedid
 * for every row sharing an idinfeed, so rows saved under an idinfeed can later be fetched by
 * feedid. Column positions are cached statically in cursorToItem.
 */
package com.ixvitro.bossmailQNew.feedDatabase;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedAttachDB extends FeedAbstractDB<FeedAttach> {
    protected static final String TABLE_NAME = "feedattach";
    protected static final String ID = "_id";
    protected static final String FEEDID = "feedid";
    protected static final String PICID = "picid";
    protected static final String PICSIZE = "picsize";
    protected static final String PICWIDTH = "picwidth";
    protected static final String PICHEIGHT = "picheight";
    protected static final String PICSMALLPATH = "picsmallpath";
    protected static final String PICPATH = "picpath";
    protected static final String NAME = "name";
    protected static final String IS_ON_SERVER = "is_on_server";
    protected static final String TYPE = "type";
    protected static final String ISDOWN = "isdown";
    protected static final String ISSEND = "issend";
    protected static final String IDINFEED = "idinfeed";

    /**
     * Static column indexes, set on the first cursorToItem call and shared by all instances.
     */
    protected static int idPos;
    protected static int feedIdPos;
    protected static int picidPos;
    protected static int picsizePos;
    protected static int picwidthPos;
    protected static int picheightPos;
    protected static int picsmallpathPos;
    protected static int picpathPos;
    protected static int isdownPos;
    protected static int issendPos;
    protected static int idinfeedPos;
    protected static int namePos;
    protected static int isOnServerPos;
    protected static int typePos;

    protected static final String ROTATION = "rotation";
    protected static int rotationPos;

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public long addItem(FeedAttach item) {
        // _id is not put into the values, so SQLite assigns it and returns the new row id, or -1
        // if the insert fails.
        long id = sdb.insert(getTableName(), null, itemToContentValues(item));
        return id;
    }

    @Override
    public FeedAttach cursorToItem(Cursor cursor) {
        FeedAttach attach = new FeedAttach();
        // The cache is keyed on rotationPos being 0; rotation is assigned last and is not the
        // first column, so after one call this block is skipped for every later cursor, all of
        // which must share the select * column order.
        if (rotationPos == 0) {
            idPos = cursor.getColumnIndex(ID);
            feedIdPos = cursor.getColumnIndex(FEEDID);
            picidPos = cursor.getColumnIndex(PICID);
            picsizePos = cursor.getColumnIndex(PICSIZE);
            picwidthPos = cursor.getColumnIndex(PICWIDTH);
            picheightPos = cursor.getColumnIndex(PICHEIGHT);
            picsmallpathPos = cursor.getColumnIndex(PICSMALLPATH);
            picpathPos = cursor.getColumnIndex(PICPATH);
            isdownPos = cursor.getColumnIndex(ISDOWN);
            issendPos = cursor.getColumnIndex(ISSEND);
            idinfeedPos = cursor.getColumnIndex(IDINFEED);
            namePos = cursor.getColumnIndex(NAME);
            isOnServerPos = cursor.getColumnIndex(IS_ON_SERVER);
            typePos = cursor.getColumnIndex(TYPE);
            rotationPos = cursor.getColumnIndex(ROTATION);
        }
        attach.id = cursor.getLong(idPos);
        attach.feedId = cursor.getLong(feedIdPos);
        // The picid column is read into fileId.
        attach.fileId = cursor.getLong(picidPos);
        attach.picSize = cursor.getLong(picsizePos);
        attach.picwidth = cursor.getLong(picwidthPos);
        attach.picheight = cursor.getLong(picheightPos);
        attach.smallPicPath = cursor.getString(picsmallpathPos);
        attach.picPath = cursor.getString(picpathPos);
        // Flags count as true only when the stored value is exactly 1.
        attach.isDown = cursor.getShort(isdownPos) == 1;
        attach.isSend = cursor.getShort(issendPos) == 1;
        attach.idInFeed = cursor.getLong(idinfeedPos);
        attach.name = cursor.getString(namePos);
        attach.isOnServer = cursor.getShort(isOnServerPos) == 1;
        attach.type = cursor.getShort(typePos);
        attach.rotation = cursor.getInt(rotationPos);
        return attach;
    }

    @Override
    public ContentValues itemToContentValues(FeedAttach item) {
        // No _id is put, so updateItem leaves the key unchanged and addItem gets a generated key.
        ContentValues values = new ContentValues();
        values.put(FEEDID, item.feedId);
        values.put(PICID, item.fileId);
        values.put(PICSIZE, item.picSize);
        values.put(PICWIDTH, item.picwidth);
        values.put(PICHEIGHT, item.picheight);
        values.put(PICSMALLPATH, item.smallPicPath);
        values.put(PICPATH, item.picPath);
        values.put(ISDOWN, item.isDown);
        values.put(ISSEND, item.isSend);
        values.put(IDINFEED, item.idInFeed);
        values.put(NAME, item.name);
        values.put(IS_ON_SERVER, item.isOnServer);
        values.put(TYPE, item.type);
        values.put(ROTATION, item.rotation);
        return values;
    }

    public List<FeedAttach> getFeedAttachsbyId(long feedid) {
        List<FeedAttach> result = new ArrayList<FeedAttach>();
        // feedid is concatenated into the statement as a number; results come back ordered by
        // picid ascending, and an empty list is returned when nothing matches.
        Cursor cursor = sdb.rawQuery("select * from " + getTableName() + " where "
                + FEEDID + " = " + feedid + " order by " + PICID, null);
        while (cursor.moveToNext()) {
            result.add(cursorToItem(cursor));
        }
        cursor.close();
        return result;
    }

    public List<FeedAttach> getFeedAttachsbyIdInFeed(long idInFeed) {
        List<FeedAttach> result = new ArrayList<FeedAttach>();
        // Same as getFeedAttachsbyId, but matching on idinfeed.
        Cursor cursor = sdb.rawQuery("select * from " + getTableName() + " where "
                + IDINFEED + " = " + idInFeed + " order by " + PICID, null);
        while (cursor.moveToNext()) {
            result.add(cursorToItem(cursor));
        }
        cursor.close();
        return result;
    }

    public void delFailureItem(long idinFeed) {
        // Removes every row with this idinfeed.
        sdb.execSQL("delete from " + getTableName() + " where " + IDINFEED + " = "
                + idinFeed);
    }

    public void delItemByFeedId(long feedId) {
        // Removes every attachment of the feed.
        sdb.execSQL("delete from " + getTableName() + " where " + FEEDID + " = "
                + feedId);
    }

    public long getMaxId() {
        // Largest picid in the table; maxId stays 0 when no row is read.
        Cursor temp = sdb.rawQuery("select max(picid) from " + getTableName(), null);
        long maxId = 0;
        if (temp != null) {
            if (temp.moveToFirst()) {
                maxId = temp.getLong(0);
            }
        }
        temp.close();
        return maxId;
    }

    public void updateDownloadState(boolean isDown, long id) {
        // id is the _id row key; the flag is written as the string "1" or "0".
        updateItemField(id, ISDOWN, isDown ? "1" : "0");
    }

    @Override
    public void removeItem(FeedAttach item) {
        // Selects the row by _id, so item.id must be the key read from the database.
        sdb.delete(getTableName(), ID + "=?", new String[] {
                "" + item.id
        });
    }

    public void deleteAllItem() {
        // Empties the table but keeps its definition.
        sdb.execSQL("delete from " + getTableName());
    }

    public void addOrUpdateItems(List<FeedAttach> items) {
        // Only inserts: items already stored under the same feedid and picid are left untouched,
        // not updated.
        for (FeedAttach item : items) {
            coverItem(item);
        }
    }

    public void coverItem(FeedAttach item) {
        // isExist counts rows with this feedid and picid, and the item is inserted only when the
        // count is 0, so calling this twice with one item adds a single row.
        if (isExist(item.feedId, item.fileId) < 1) {
            addItem(item);
        }
    }

    public void converItems(List<FeedAttach> items) {
        for (FeedAttach item : items) {
            // Inserts each item with no existence check, so passing the same list twice duplicates
            // its rows.
            addItem(item);
        }
    }

    /**
     * Returns a count rather than a flag: the number of rows matching both feedid and picid, where
     * 0 means absent.
     */
    public int isExist(long feedId, long fileId) {
        Cursor temp = sdb.rawQuery("select count(picid) from " + getTableName() + " where "
                + FEEDID + " = " + feedId + " and "
                + PICID + " = " + fileId, null);
        int result = 0;
        if (temp.moveToNext()) {
            result = temp.getInt(0);
        }
        temp.close();
        return result;
    }

    public void setIsDownSuccess(long fileId) {
        // Only rows whose issend is 1 are marked as downloaded; a row with this picid and issend 0
        // stays unchanged.
        sdb.execSQL("update " + getTableName() + " set isdown = 1 where "
                + PICID + " = " + fileId
                + " and issend = 1");
    }

    public void setSmallPath(String path, long id) {
        // The path passes through StringUtil.changeChar before being placed between single quotes
        // in the statement, and the row is chosen by _id.
        sdb.execSQL("update " + getTableName() + " set " + PICSMALLPATH
                + " = '" + StringUtil.changeChar(path)
                + "' where _id = " + id);
    }

    public void setPath(String path, long id) {
        // Same as setSmallPath, but for the full-size picpath column.
        sdb.execSQL("update " + getTableName() + " set " + PICPATH
                + " = '" + StringUtil.changeChar(path)
                + "' where _id = " + id);
    }

    public void updateFeedIdByIdInFeed(long feedId, long idInFeed) {
        // Moves every row stored with this idinfeed under feedId, after which getFeedAttachsbyId
        // finds them.
        sdb.execSQL("update " + getTableName() + " set " + FEEDID
                + " = " + feedId + " where idinfeed = " + idInFeed);
    }

    public void changeRotationById(long id, int rotation) {
        // Writes only the rotation of the row with this _id.
        sdb.execSQL("update " + getTableName() + " set " + ROTATION
                + " = " + rotation + " where " + ID + " = "
                + id);
    }

    @Override
    public void updateItem(FeedAttach item) {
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
        // Writes one column as a string, keyed by _id, through the base class's updateItemByField.
        super.updateItemByField(ID, key.toString(), values);
    }

    public static String getCreateSQL() {
        StringBuilder sb = new StringBuilder("create table if not exists ");
        sb.append(TABLE_NAME);
        // _id is the integer primary key and so the SQLite row id; the flags live in short and
        // integer columns, and nothing in the schema stops two rows from sharing a feedid and
        // picid.
        sb.append("(" + ID + " integer primary key," + FEEDID + " long," + PICID
                + " long," + PICSIZE + " long," + PICWIDTH + " long,"
                + PICHEIGHT + " long," + PICSMALLPATH + " varchar,"
                + PICPATH + " varchar," + NAME + " varchar,"
                + IS_ON_SERVER + " integer," + TYPE + " integer," + ISDOWN + " short,"
                + ISSEND + " short," + IDINFEED + " long," + ROTATION + " integer);");
        return sb.toString();
    }

    public static String getDestroySQL() {
        return "drop table if exists " + TABLE_NAME + ";";
    }
}
