/*
 * Keeps ReceiptRemind records in the "receiptremind" table. Inserts go through
 * convertReceiptRemindDBToCV, and reads come back through convertCursorToReceiptRemind, which
 * caches column indexes in static fields. Rows can be deleted all at once, by age, by sid or by
 * afficheid.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.entity.ReceiptRemind;

import java.util.List;

public class ReceiptRemindDB extends AbstractDb{
    
    public static String TABLE_NAME = "receiptremind";
    public static String ID = "_id";
    public static String AFFICHEID = "afficheid";
    public static String SID = "sid";
    public static String CONTACTID = "contactid";
    protected static String CHATID = "chatid";
    protected static String BASECHATID = "basechatid";
    public static String UPDATETIME = "updatetime";
    
    /**
     * Static index cache shared by every instance. It is filled from the first cursor converted
     * and reused for later cursors.
     */
    protected static int idPos;
    protected static int afficheidPos;
    protected static int receiptremindidPos;
    protected static int contactidPos;
    protected static int chatidPos;
    protected static int basechatidPos;
    protected static int updatetimePos;

    /**
     * Leaves out _id, so SQLite assigns it on insert.
     */
    public ContentValues convertReceiptRemindDBToCV(ReceiptRemind receiptRemind) {
        ContentValues values = new ContentValues();
        values.put(AFFICHEID, receiptRemind.afficheId);
        values.put(SID, receiptRemind.sid);
        values.put(CONTACTID, receiptRemind.contactid);
        values.put(CHATID, receiptRemind.chatid);
        values.put(BASECHATID,receiptRemind.bashchatid);
        values.put(UPDATETIME,receiptRemind.updatetime);
        return values;
    }
    public ReceiptRemind convertCursorToReceiptRemind(Cursor cursor) {
        ReceiptRemind receiptRemind = new ReceiptRemind();
        
        // 0 marks the cache as empty. In a full row updatetime is the seventh column (index 6), so
        // the lookup runs once, and later cursors must match the first cursor's layout.
        if (updatetimePos == 0) {
            idPos = cursor.getColumnIndex(ID);
            afficheidPos = cursor.getColumnIndex(AFFICHEID);
            receiptremindidPos = cursor.getColumnIndex(SID);
            contactidPos = cursor.getColumnIndex(CONTACTID);
            chatidPos = cursor.getColumnIndex(CHATID);
            basechatidPos = cursor.getColumnIndex(BASECHATID);
            updatetimePos = cursor.getColumnIndex(UPDATETIME);
        }
        receiptRemind.id = cursor.getLong(idPos);
        receiptRemind.afficheId = cursor.getLong(afficheidPos);
        receiptRemind.sid = cursor.getLong(receiptremindidPos);
        receiptRemind.contactid = cursor.getLong(contactidPos);
        receiptRemind.chatid = cursor.getLong(chatidPos);
        receiptRemind.bashchatid = cursor.getLong(basechatidPos);
        receiptRemind.updatetime = cursor.getLong(updatetimePos);
        return receiptRemind;
    }

    /**
     * Stores the generated rowid in receiptRemind.id, or -1 if the insert fails.
     */
    public void insertReceiptRemind(ReceiptRemind receiptRemind) {
        ContentValues cv = convertReceiptRemindDBToCV(receiptRemind);
        receiptRemind.id = db.insert(TABLE_NAME, null, cv);
    }
    /**
     * Inserts one row per element in list order, each as its own statement.
     */
    public void insertReceiptReminds(List<ReceiptRemind> receiptReminds){
        for (ReceiptRemind receiptRemind : receiptReminds) {
            insertReceiptRemind(receiptRemind);
        }
    }
    /**
     * Any exception from the delete is printed and not passed on to the caller.
     */
    public void deleteAllAffiche(){
        try {
            db.execSQL("delete from " + TABLE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The comparison is strict, so with updatetime 1000 a row at 999 is removed and a row at 1000
     * is kept.
     */
    public void deleteReceiptRemindTimeBefore(long updatetime) {
        db.execSQL("delete from " + TABLE_NAME + " where "+UPDATETIME+" < " + updatetime);
    }
    /**
     * Despite the parameter name, the value is matched against the sid column.
     */
    public void deleteByReceiptRemindId(long receiptid){
        db.execSQL("delete from " + TABLE_NAME + " where " + SID + "=" + receiptid );
    }
    /**
     * Each value is matched against the afficheid column.
     */
    public void deleteByAfficheIds(List<Long> afficheIds) {
        // Runs one statement per id, with the id bound as a parameter rather than joined into the
        // SQL text.
        for (long afficheid : afficheIds) {
            db.execSQL("delete from " + TABLE_NAME + " where " + AFFICHEID + "=?", new Object[] { afficheid });
        }
    }
    
    /**
     * _id is "integer primary key" and is auto-assigned; the other columns hold long values.
     */
    public static String getCreateSQL() {
        return "create table if not exists " + TABLE_NAME + "(" + ID + " integer primary key," + //
                AFFICHEID + " long," + //
                SID + " long," + //
                CONTACTID + " long," + //
                CHATID + " long," + //
                BASECHATID + " long," + //
                UPDATETIME + " long" + //
                ");";
    }

    public static String getDestroySQL() {
        return "drop table if exists " + TABLE_NAME + ";";
    }
}
