/*
 * Stores one location record per row in the "positioninfo" table: a name, a file path, two chat
 * ids, longitude and latitude, position text and map zoom, all read and written through the
 * inherited db handle. Writes turn a PositionInfo into ContentValues with convertPositionInfoToCV,
 * and reads turn a cursor row back into one with convertCursorToPositionInfo. Reads keep column
 * indexes in static fields that every instance shares. getCreateSQL and getDestroySQL only return
 * DDL text, which the caller must run.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.entity.PositionInfo;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.util.List;

public class PositionInfoDB extends AbstractDb{

    protected static String TABLE_NAME = "positioninfo";
    public static String ID = "id";
    protected static String NAME = "name";
    protected static String FILEPATH = "filepath";
    protected static String CHATID = "chatid";
    protected static String BASECHATID = "basechatid";
    protected static String LONGITUDE = "longitude";//经度
    protected static String LATITUDE = "latitude";//纬度
    protected static String POSITION = "position";//位置
    protected static String ZOOMSIZE = "zoomsize";//地图缩放

    /**
     * Column indexes cached by convertCursorToPositionInfo; they are static, so every instance
     * reuses the indexes from the first cursor it read.
     */
    protected static int idPos;
    protected static int namePos;
    protected static int filepathPos;
    protected static int chatidPos;
    protected static int basechatidPos;
    protected static int longitudePos;
    protected static int latitudePos;
    protected static int positionPos;
    protected static int zoomsizePos;


    /**
     * Leaves out id, so on insert SQLite assigns the integer primary key, and on update the row's
     * id stays as it is.
     */
    protected ContentValues convertPositionInfoToCV(PositionInfo position_info) {
        ContentValues values = new ContentValues();
        values.put(NAME, position_info.name);
        values.put(FILEPATH, position_info.filepath);
        values.put(CHATID, position_info.chatid);
        values.put(BASECHATID, position_info.bashchatid);
        values.put(LONGITUDE, position_info.longitude);
        values.put(LATITUDE, position_info.latitude);
        values.put(POSITION, position_info.locationStr);
        values.put(ZOOMSIZE,position_info.zoomsize);
        return values;
    }

    protected PositionInfo convertCursorToPositionInfo(Cursor cursor) {
        PositionInfo position_info = new PositionInfo();

        // A value of 0 here means the indexes are not yet resolved. A full select * row puts
        // zoomsize at index 8, so this block runs once. Every later cursor must have the same
        // column layout as the first one.
        if (zoomsizePos == 0) {
            idPos = cursor.getColumnIndex(ID);
            namePos = cursor.getColumnIndex(NAME);
            filepathPos = cursor.getColumnIndex(FILEPATH);
            chatidPos = cursor.getColumnIndex(CHATID);
            basechatidPos = cursor.getColumnIndex(BASECHATID);
            longitudePos = cursor.getColumnIndex(LONGITUDE);
            latitudePos = cursor.getColumnIndex(LATITUDE);
            positionPos = cursor.getColumnIndex(POSITION);
            zoomsizePos = cursor.getColumnIndex(ZOOMSIZE);
        }
        position_info.id = cursor.getLong(idPos);
        position_info.name = cursor.getString(namePos);
        position_info.filepath = cursor.getString(filepathPos);
        position_info.chatid = cursor.getLong(chatidPos);
        position_info.bashchatid = cursor.getLong(basechatidPos);
        position_info.longitude = cursor.getString(longitudePos);
        position_info.latitude = cursor.getString(latitudePos);
        position_info.locationStr = cursor.getString(positionPos);
        position_info.zoomsize = cursor.getString(zoomsizePos);
        return position_info;
    }

    /**
     * Reads only the first row whose chatid matches and returns null when none does. Because
     * chatid is a long, only digits are placed into the SQL text.
     */
    public PositionInfo findFileTranslationByChatId(long chatid) {
        String sql = "select * from " + TABLE_NAME + " where " + CHATID + " = " + chatid;
        Cursor cursor = db.rawQuery(sql, null);
        PositionInfo position_info = null;
        if (null != cursor && cursor.moveToFirst()) {
            position_info = convertCursorToPositionInfo(cursor);
        }
        cursor.close();
        return position_info;
    }


    /**
     * Returns the number of rows deleted, which is 0 when no row has that chatid.
     */
    public int deletePositionInfoByChatId(long chatid){
        return db.delete(TABLE_NAME, CHATID + "=?", new String[]{chatid + ""});
    }

    public void deleteAllRecord() {
        db.execSQL("delete from " + TABLE_NAME);
    }
    /**
     * Runs one separate delete per id in list order; an empty list deletes nothing.
     */
    public void deletePositionInfoByChatIds(List<Long> chatids)  {
        for (long chatid : chatids) {
            deletePositionInfoByChatId(chatid);
        }
    }
    /**
     * Writes the rowid returned by SQLiteDatabase.insert back into the entity; that value is -1
     * when the insert fails.
     */
    public void insert(PositionInfo position_info) {
        ContentValues cv = convertPositionInfoToCV(position_info);
        System.out.println("插入一条地理位置信息到数据库 :"+position_info.toString());
        position_info.id = db.insert(TABLE_NAME, null, cv);
    }
    /**
     * Changes only the position column of the row with this id. The text goes through
     * StringUtil.changeChar before it is placed inside the single-quoted SQL literal.
     */
    public void updatePositionStr(String position_str , long id){
        db.execSQL("update " + TABLE_NAME + " set " + POSITION + " = '" + StringUtil.changeChar(position_str) + "' where " + ID + "=" + id);
    }
    /**
     * Rewrites every column except id on the row matching positionInfo.id. Returns the number of
     * rows changed, 0 when no row has that id.
     */
    public int updateFileTranslation(PositionInfo positionInfo){
        ContentValues values = convertPositionInfoToCV(positionInfo);
        return db.update(TABLE_NAME, values, ID + "=?", new String[]{positionInfo.id + ""});
    }

    /**
     * id is declared "integer primary key", which makes it the rowid that insert returns.
     * Longitude, latitude and zoom are stored as varchar text, matching the getString reads.
     */
    public static String getCreateSQL() {
        return "create table if not exists " + TABLE_NAME + "(" + ID + " integer primary key," + //
                NAME + " varchar," + //
                FILEPATH + " varchar," + //
                CHATID + " long," + //
                BASECHATID + " long," + //
                LONGITUDE + " varchar," + //
                LATITUDE + " varchar," + //
                POSITION + " varchar," + //
                ZOOMSIZE + " varchar);";
    }

    public static String getDestroySQL() {
        return "drop table if exists " + TABLE_NAME + ";";
    }
}
