/*
 * Stores feed advertisements in the advertise table, keyed by the sid carried on each item. When
 * ads are read back, each one is joined with its URL attachments from URLAttachDB.
 * itemToContentValues and cursorToItem convert between FeedAdvertise and table rows, and the
 * insert, update and query methods all go through them. Column positions are cached in static
 * fields the first time cursorToItem runs. getAllFeedAdvertisement returns the ads of one type in
 * display order. deleteItemByIdCompletely removes an ad together with its attachments, and
 * getCreateSQL and getDestroySQL supply the statements that create and drop the table.
 */
package com.ixvitro.bossmailQNew.feedDatabase;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.entity.FeedAdvertise;
import com.ixvitro.bossmailQNew.database.URLAttachDB;
import com.ixvitro.bossmailQNew.model.feedadv.AbsURLAttach;
import com.ixvitro.bossmailQNew.model.feedadv.FeedAdvertisement;

import java.util.ArrayList;
import java.util.List;

public class FeedAdvertiseDB extends FeedAbstractDB<FeedAdvertise> {
    protected static final String TABLE_NAME = "advertise";
    protected static final String SID = "sid";

    protected static final String TYPE = "type";
    protected static final String PRIORITY = "priority";
    protected static final String UPDATE_TIME = "update_time";
    // Advertisement information
    protected static final String HEADPICURL = "head_pic_url";
    protected static final String URL = "url";
    protected static final String HOSTNAME = "host_name";
    protected static final String SUMMARY = "summary";
    /**
     * Column indexes filled in by cursorToItem on its first call and then reused by every
     * instance, since they are static.
     */
    protected static int idPos;
    protected static int typePos;
    protected static int priorityPos;
    protected static int updateTimePos;

    protected static int headPicUrlPos;
    protected static int urlPos;
    protected static int hostNamePos;
    protected static int summaryPos;
    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public long addItem(FeedAdvertise item) {
        // The item's sid is written explicitly, so on success the returned row id equals item.sid;
        // Android's insert returns -1 instead of throwing when the row cannot be added, for
        // example on a duplicate sid.
        long id = sdb.insert(TABLE_NAME, null, itemToContentValues(item));
        return id;
    }

    public void deleteItemByIdCompletely(long sid) {
        URLAttachDB attachDB=new URLAttachDB();
        // Deletes the ad rows first, then the attachments stored under the same sid in
        // URLAttachDB, passing a short argument of 1.
        removeItemsByField(SID, "" + sid);
        attachDB.deleteAttachListByMsgId(sid,(short)1);
    }

    public List<FeedAdvertisement> getAllFeedAdvertisement(int type) {
        // Rows of the given type are ordered by priority descending, with ties broken by the
        // newest update_time; for example, rows (priority 1), (3, time 10) and (3, time 20) come
        // back as (3,20), (3,10), then (1).
        Cursor cursor = sdb.rawQuery("select * from " + getTableName() + " where type=? order by priority desc,update_time desc", new String[] {
                "" + type
        });
        // The list is sized from the row count so it does not have to grow during the loop.
        List<FeedAdvertisement> result = new ArrayList<FeedAdvertisement>(cursor.getCount());
        URLAttachDB  attachDB=new URLAttachDB();
        while (cursor.moveToNext()) {
            FeedAdvertise item = cursorToItem(cursor);
            // One URLAttachDB lookup is made per ad, keyed by that ad's sid.
            List<AbsURLAttach> attachList = attachDB.findAbsAttachListByMsgId(item.sid);
            FeedAdvertisement feedAdvertisement=new FeedAdvertisement(item,attachList);
            result.add(feedAdvertisement);
        }
        cursor.close();
        return result;
    }

    public FeedAdvertise findItemById(long id) {
        FeedAdvertise result = null;
        // sid is the integer primary key, so at most one row matches; null is returned when none
        // does.
        Cursor cursor = sdb.rawQuery("select * from " + getTableName() + " where sid=?", new String[] {
            "" + id
        });
        if (cursor.moveToNext()) {
            result = cursorToItem(cursor);
        }
        cursor.close();
        return result;

    }

    @Override
    public FeedAdvertise cursorToItem(Cursor cursor) {
        FeedAdvertise advertisementInfo = new FeedAdvertise();
        // Indexes are looked up only while summaryPos is still 0 and are reused for every later
        // cursor, which relies on all cursors coming from select * on this table with the same
        // column order.
        if (summaryPos == 0) {

            idPos = cursor.getColumnIndex(SID);
            typePos = cursor.getColumnIndex(TYPE);
            priorityPos = cursor.getColumnIndex(PRIORITY);
            updateTimePos = cursor.getColumnIndex(UPDATE_TIME);
            hostNamePos = cursor.getColumnIndex(HOSTNAME);
            headPicUrlPos = cursor.getColumnIndex(HEADPICURL);
            urlPos = cursor.getColumnIndex(URL);
            summaryPos = cursor.getColumnIndex(SUMMARY);

        }
        advertisementInfo.sid = cursor.getLong(idPos);
        // type and priority are read as short to match the short columns declared in getCreateSQL.
        advertisementInfo.type = cursor.getShort(typePos);
        advertisementInfo.priority = cursor.getShort(priorityPos);
        advertisementInfo.updateTime = cursor.getLong(updateTimePos);
        advertisementInfo.headPicUrl = cursor.getString(headPicUrlPos);
        advertisementInfo.url = cursor.getString(urlPos);
        advertisementInfo.summary = cursor.getString(summaryPos);
        advertisementInfo.hostName = cursor.getString(hostNamePos);
        return advertisementInfo;
    }

    @Override
    public ContentValues itemToContentValues(FeedAdvertise item) {
        ContentValues values = new ContentValues();
        // The key column is included here, so an insert keeps the item's sid instead of getting a
        // generated one.
        values.put(SID, item.sid);
        values.put(TYPE, item.type);
        values.put(PRIORITY, item.priority);
        values.put(UPDATE_TIME, item.updateTime);
        values.put(HOSTNAME, item.hostName);
        values.put(HEADPICURL, item.headPicUrl);
        values.put(URL, item.url);
        values.put(SUMMARY, item.summary);
        return values;
    }

    @Override
    public void updateItem(FeedAdvertise item) {
        ContentValues values = itemToContentValues(item);
        // Overwrites every mapped column of the row whose sid matches; no row is added if none
        // matches.
        sdb.update(getTableName(), values, SID + "=?", new String[] {
            "" + item.sid
        });
    }

    @Override
    public void updateItemField(Long key, String fieldName, String value) {
        ContentValues values = new ContentValues();
        values.put(fieldName, value);
        // The value is stored as a string in the named column of the row keyed by sid, through the
        // base class.
        super.updateItemByField(SID, key.toString(), values);
    }

    public static String getCreateSQL() {
        StringBuilder sb = new StringBuilder("create table if not exists ");
        sb.append(TABLE_NAME);
        // SQLite treats these type names as affinity hints: integer primary key makes sid the row
        // id, varchar gives text affinity, and short and long give numeric affinity.
        sb.append("(" + SID + " integer primary key,"
                + TYPE + " short,"
                + PRIORITY + " short,"
                + UPDATE_TIME + " long,"
                + HEADPICURL + " varchar,"
                + URL + " varchar,"
                + HOSTNAME + " varchar,"
                + SUMMARY + " varchar);");
        return sb.toString();

    }

    public static String getDestroySQL() {
        return "drop table if exists " + TABLE_NAME + ";";
    }

    @Override
    public void removeItem(FeedAdvertise item) {
        // Only item.sid is used to choose the row.
        sdb.delete(TABLE_NAME, SID + "=?", new String[] {
            "" + item.sid
        });
    }
}
