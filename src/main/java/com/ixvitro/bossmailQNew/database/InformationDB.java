/*
 * Stores Information records in a SQLite table whose integer _id is assigned on insert and written
 * back to the object. The convert helpers map every column except _id on write and every column on
 * read. Queries select rows by infotype 0 or 1, by the isread flag, by rev_sid or by checkid, and
 * most of them sort by applytime. getLastInfo and getInformationCursor skip rows whose applyid
 * equals the current account's personId, so GlobalData.currentAccount must be set before either is
 * called.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Information;

import java.util.ArrayList;
import java.util.List;

public class InformationDB extends AbstractDb {

    protected static String TABLE_NAME = "information";
    /**
     * _id is an "integer primary key", so an insert that omits it receives a new rowid from
     * SQLite, which the insert methods return.
     */
    protected static String ID = "_id";
    protected static String CHECKID = "checkid";
    protected static String REV_SID = "rev_sid";
    protected static String SEND_SID = "send_sid";
    protected static String APPLYID = "applyid";
    protected static String APPLYTIME = "applytime";
    protected static String AUDITTIME = "audittime";
    protected static String APPLYCONTENT = "applycontent";
    protected static String ISREAD = "isread";
    protected static String STATE = "state";
    protected static String CONTACT_GROUP_ID = "contact_group_id";
    protected static String TYPE = "type";
    protected static String INFOTYPE = "infotype";

    public static String getCreateSQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ");
        sql.append(TABLE_NAME + "(");
        sql.append(ID + " integer primary key,");
        sql.append(REV_SID + " long,");
        sql.append(SEND_SID + " long,");
        sql.append(CHECKID + " long,");
        sql.append(APPLYID + " long,");
        sql.append(APPLYTIME + " long,");
        sql.append(AUDITTIME + " long,");
        sql.append(STATE + " integer,");
        sql.append(CONTACT_GROUP_ID + " long,");
        sql.append(ISREAD + " integer,");
        sql.append(APPLYCONTENT + " varchar,");
        sql.append(TYPE + " integer,");
        sql.append(INFOTYPE + " integer");
        sql.append(");");
        return sql.toString();
    }

    public static String getDestroySQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("drop table if exists ");
        sql.append(TABLE_NAME + ";");
        return sql.toString();
    }

    /**
     * _id is left out, so an insert gets a fresh rowid and an update keeps the existing one. The
     * boolean isRead is stored by ContentValues as a truth value and read back by comparing it
     * with 1.
     */
    protected ContentValues convertInformationToCV(Information information) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CHECKID, information.checkId);
        contentValues.put(REV_SID, information.rev_sid);
        contentValues.put(SEND_SID, information.send_sid);
        contentValues.put(APPLYID, information.applyid);
        contentValues.put(APPLYTIME, information.applytime);
        contentValues.put(AUDITTIME, information.audittime);
        contentValues.put(STATE, information.state);
        contentValues.put(ISREAD, information.isRead);
        contentValues.put(APPLYCONTENT, information.applycontent);
        contentValues.put(TYPE, information.type);
        contentValues.put(INFOTYPE, information.infotype);
        contentValues.put(CONTACT_GROUP_ID, information.contactGroupId);
        return contentValues;
    }

    /**
     * Every column, _id included, is read by name. isRead is true only when the stored value is 1.
     */
    protected Information convertCursorToInformation(Cursor cursor) {
        Information information = new Information();
        information.id = cursor.getLong(cursor.getColumnIndex(ID));
        information.checkId = cursor.getLong(cursor.getColumnIndex(CHECKID));
        information.rev_sid = cursor.getLong(cursor.getColumnIndex(REV_SID));
        information.send_sid = cursor.getLong(cursor.getColumnIndex(SEND_SID));
        information.applyid = cursor.getLong(cursor.getColumnIndex(APPLYID));
        information.applytime = cursor
                .getLong(cursor.getColumnIndex(APPLYTIME));
        information.audittime = cursor
                .getLong(cursor.getColumnIndex(AUDITTIME));
        information.state = cursor.getInt(cursor.getColumnIndex(STATE));
        information.isRead = cursor.getInt(cursor.getColumnIndex(ISREAD)) == 1;
        information.applycontent = cursor.getString(cursor
                .getColumnIndex(APPLYCONTENT));
        information.contactGroupId = cursor.getLong(cursor.getColumnIndex(CONTACT_GROUP_ID));
        information.type = cursor.getInt(cursor.getColumnIndex(TYPE));
        information.infotype = cursor.getInt(cursor.getColumnIndex(INFOTYPE));
        return information;
    }

    /**
     * _id is unique, so at most one row matches and the sort has no effect on the result.
     */
    public Information getInformationByID(long id) {
        String query = "select * from " + TABLE_NAME + " where " + ID + "=?"
                + " order by " + APPLYTIME;
        Cursor cursor = db.rawQuery(query, new String[]{id + ""});
        Information result = null;
        if (cursor != null && cursor.moveToFirst()) {
            result = convertCursorToInformation(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * When several rows share a rev_sid, the one with the earliest applytime is returned because
     * the sort is ascending. insertGroupInformation uses this method as its existence check.
     */
    public Information getInformationByRecSID(long sid) {
        String query = "select * from " + TABLE_NAME + " where " + REV_SID + "=?"
                + " order by " + APPLYTIME;
        Cursor cursor = db.rawQuery(query, new String[]{sid + ""});
        Information result = null;
        if (cursor != null && cursor.moveToFirst()) {
            result = convertCursorToInformation(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Matches checkid together with infotype 1 and type 0 or 1. It returns the earliest matching
     * row by applytime, or null when none matches.
     */
    public Information getIsCheckNotifyBycheckId(long checkId) {
        String query = "select * from " + TABLE_NAME + " where " + CHECKID + "=?"
                + " and " + INFOTYPE + " = 1 "
                + "and ( " + TYPE + " = 0 or " + TYPE + " = 1 ) "
                + " order by " + APPLYTIME;
        Cursor cursor = db.rawQuery(query, new String[]{checkId + ""});
        Information result = null;
        if (cursor != null && cursor.moveToFirst()) {
            result = convertCursorToInformation(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns every row, newest applytime first.
     */
    public List<Information> getAllInformation() {
        List<Information> informations = new ArrayList<Information>();
        String sql = "select * from " + TABLE_NAME + " order by " + APPLYTIME + " desc";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            Information information = convertCursorToInformation(cursor);
            informations.add(information);
        }
        cursor.close();
        return informations;
    }

    /**
     * Returns the row with the latest applytime whose applyid differs from the current account's
     * personId, or null. The personId is read while the SQL is being built.
     */
    public Information getLastInfo() {
        String sql = "select * from " + TABLE_NAME + " where " + APPLYID + " != " + GlobalData.currentAccount.person.personId
                + " order by " + APPLYTIME + " desc ";
        Cursor cursor = db.rawQuery(sql, null);
        Information result = null;
        if (cursor != null && cursor.moveToFirst()) {
            result = convertCursorToInformation(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Collects the rev_sid of each unread row with infotype 0, highest first. A rev_sid shared by
     * several rows appears once per row.
     */
    public List<Long> getUnreadFriendSids() {
        List<Long> longs = new ArrayList<Long>();
        String sql = "select " + REV_SID + " from " + TABLE_NAME + " where " + ISREAD + " = 0 and " + INFOTYPE + " = 0"
                + " order by " + REV_SID + " desc ";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            longs.add(cursor.getLong(0));
        }
        cursor.close();
        return longs;
    }

    /**
     * This is the same as getUnreadFriendSids, but for infotype 1.
     */
    public List<Long> getUnreadGroupSids() {
        List<Long> longs = new ArrayList<Long>();
        String sql = "select " + REV_SID + " from " + TABLE_NAME + " where " + ISREAD + " = 0 and " + INFOTYPE + " = " + 1
                + " order by " + REV_SID + " desc ";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            longs.add(cursor.getLong(0));
        }
        cursor.close();
        return longs;
    }

    /**
     * Returns the highest rev_sid stored, read from the single row the aggregate returns.
     */
    public long getMaxRevSid() {
        String sql = "select max(" + REV_SID + ") from " + TABLE_NAME + " order by " + REV_SID + " desc ";
        Cursor cursor = db.rawQuery(sql, null);
        long longs = 0;
        if (cursor != null && cursor.moveToFirst()) {
            longs = cursor.getLong(0);
        }
        cursor.close();
        return longs;
    }

    /**
     * Returns the highest send_sid stored, in the same way as getMaxRevSid.
     */
    public long getMaxSendSid() {
        String sql = "select max(" + SEND_SID + ") from " + TABLE_NAME + " order by " + SEND_SID + " desc ";
        Cursor cursor = db.rawQuery(sql, null);
        long longs = 0;
        if (cursor != null && cursor.moveToFirst()) {
            longs = cursor.getLong(0);
        }
        cursor.close();
        return longs;
    }

    public void setReadBySids(List<Long> longs) {
        for (Long aLong : longs) {
            setReadBySid(aLong);
        }
    }

    /**
     * Marks every row with this rev_sid as read, not just one row.
     */
    public void setReadBySid(long l) {
        String sql = "update " + TABLE_NAME + " set " + ISREAD + " = 1 where " + REV_SID + " = " + l;
        db.execSQL(sql);
    }

    public void setAllRead() {
        String sql = "update " + TABLE_NAME + " set " + ISREAD + " = 1";
        db.execSQL(sql);
    }

    /**
     * count(rev_sid) counts the unread rows whose rev_sid is not null. The aggregate gives one
     * row, so the loop reads it once, and the result stays 0 only when no row is returned.
     */
    public int getUnReadCount() {
        String sql = "select count(" + REV_SID + ") from " + TABLE_NAME + " where " + ISREAD + " = 0 " + " order by " + APPLYTIME;
        Cursor cursor = db.rawQuery(sql, null);
        int i = 0;
        while (cursor.moveToNext()) {
            i = cursor.getInt(0);
        }
        cursor.close();
        return i;
    }

    /**
     * Rows in any other state are left alone, so a repeated call does nothing. For example, once a
     * first call has moved the rows from 3 to 5, a second call with another state matches no row.
     */
    public void setInfomationStateByreqId(long checkId, int state) {
        // only entries still in state 3 are updated
        String sql = "update " + TABLE_NAME + " set " + STATE + " = " + state + " where " + CHECKID + "=" + checkId + " and "
                + STATE + " = 3";
        db.execSQL(sql);
    }

    /**
     * Sets the state of one row by _id, whatever its current state is.
     */
    public void setInfomationStateById(long id, int state) {
        String sql = "update " + TABLE_NAME + " set " + STATE + " = " + state + " where " + ID + "=" + id;
        db.execSQL(sql);
    }

    public void delInformationById(long id) {
        String sql = "delete from " + TABLE_NAME + " where " + ID + "=" + id;
        db.execSQL(sql);
    }

    /**
     * The comparison is strict. For example, a time of 1000 deletes a row with applytime 999 but
     * keeps one with applytime 1000.
     */
    public void delInfoTimeBefore(long time) {
        String sql = "delete from " + TABLE_NAME + " where " + APPLYTIME + " < " + time;
        db.execSQL(sql);
    }

    /**
     * Returns up to 100 rows, highest _id first, leaving out the current account's own applyid.
     * The caller receives the open cursor and is responsible for closing it.
     */
    public Cursor getInformationCursor() {
        String sql = "select * from " + TABLE_NAME + " where " + APPLYID + " != " + GlobalData.currentAccount.person.personId
                + " order by " + ID + " desc limit ?";
        Cursor cursor = db.rawQuery(sql, new String[]{"100"});
        return cursor;
    }

    /**
     * Inserts only when no row with the same rev_sid exists yet. It returns the new _id, which is
     * also written into information.id, or 0 when the insert is skipped, in which case
     * information.id is left untouched. A failed insert returns -1 from db.insert, and that -1 is
     * passed on.
     */
    public long insertGroupInformation(Information information) {
        Information info = getInformationByRecSID(information.rev_sid);
        long id = 0;
        if (info == null) {
            ContentValues contentValues = convertInformationToCV(information);
            id = db.insert(TABLE_NAME, null, contentValues);
            information.id = id;
        }
        return id;
    }

    /**
     * Always inserts a row. The new _id, or -1 if SQLite rejects the row, is written into
     * information.id and returned.
     */
    public long insertInformation(Information information) {
        ContentValues contentValues = convertInformationToCV(information);
        long id = db.insert(TABLE_NAME, null, contentValues);
        information.id = id;
        return id;
    }

    /**
     * Rewrites every column except _id for the row matching information.id, and returns the number
     * of rows changed.
     */
    public int updateInformation(Information information) {
        ContentValues contentValues = convertInformationToCV(information);
        return db.update(TABLE_NAME, contentValues, ID + "=?",
                new String[]{information.id + ""});
    }

    /**
     * Any exception from execSQL is caught and only printed, so callers are never told that the
     * delete failed.
     */
    public void deleteAllInformation() {
        try{
            final String SQL = "delete from " + TABLE_NAME;
            db.execSQL(SQL);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
