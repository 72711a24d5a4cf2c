/*
 * Stores SinglePicMessage entries (title, picture URL, summary, link, chat and team ids) in the
 * "singlepicmessage" table, keyed by sid. The class fits BQAbstractDB by giving the table name and
 * the row/ContentValues conversions. The inherited helpers getAllItem, getItemsByField and
 * updateItemByField do the queries through them. Direct SQL and the overrides go through the
 * inherited sdb handle.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.entity.SinglePicMessage;

import java.util.List;

public class SinglePicMessageDB extends BQAbstractDB<SinglePicMessage> {
    protected static String TABLE_NAME = "singlepicmessage";
    protected static String SID = "sid";
    protected static String UPDATE_TIME = "update_time";
    protected static String TEAMID = "teamid";
    protected static String CHATID = "chatid";
    protected static String TITLE = "title";
    protected static String PIC_URL = "pic_url";
    protected static String SUMMARY = "summary";
    protected static String URL = "url";

    public List<SinglePicMessage> getSinglePicMessageList() {
        return getAllItem();
    }

    /**
     * sid is the primary key, so at most one row matches; returns it, or null when there is none.
     */
    public SinglePicMessage findSinglePicMessageById(long id) {
        List<SinglePicMessage> list = getItemsByField(SID, id + "");
        if (list.size() > 0)
            return list.get(0);
        return null;
    }

    /**
     * chatid is not unique, so only the first of possibly several matching rows is returned, or
     * null when none match.
     */
    public SinglePicMessage findSinglePicMessageByChatId(long chatid) {
        List<SinglePicMessage> list = getItemsByField(CHATID, chatid + "");
        if (list.size() > 0)
            return list.get(0);
        return null;
    }

    /**
     * The long id is joined straight into the SQL text.
     */
    public void deleteSinglePicMessageById(long id) {
        sdb.execSQL("delete from " + TABLE_NAME + " where " + SID + "=" + id);
    }

    public void deleteAllSinglePicMessage() {
        sdb.execSQL("delete from " + TABLE_NAME);
    }

    /**
     * sid is "integer primary key", but the caller supplies it, because itemToContentValues
     * includes it.
     */
    public static String getCreateSQL() {
        return "create table if not exists " + TABLE_NAME + "(" + SID
                + " integer primary key," + UPDATE_TIME + " long," + CHATID + " long," + TEAMID + " long," + TITLE
                + " varchar," + PIC_URL + " varchar," + SUMMARY + " varchar," + URL + " varchar" + ");";
    }

    public static String getDestroySQL() {
        return "drop table if exists " + TABLE_NAME + ";";
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Because sid is the rowid, the returned value equals info.sid on success; it is -1 if the
     * insert fails, for example when that sid already exists.
     */
    @Override
    public long addItem(SinglePicMessage info) {
        ContentValues cv = itemToContentValues(info);
        return sdb.insert(getTableName(), null, cv);
    }

    @Override
    public SinglePicMessage cursorToItem(Cursor c) {
        SinglePicMessage singlePicMessage = null;
        singlePicMessage = new SinglePicMessage();
        singlePicMessage.sid = c.getLong(c.getColumnIndex(SID));
        singlePicMessage.updateTime = c.getLong(c.getColumnIndex(UPDATE_TIME));
        singlePicMessage.teamId = c.getLong(c.getColumnIndex(TEAMID));
        singlePicMessage.chatId = c.getLong(c.getColumnIndex(CHATID));
        singlePicMessage.title = c.getString(c.getColumnIndex(TITLE));
        singlePicMessage.picUrl = c.getString(c.getColumnIndex(PIC_URL));
        singlePicMessage.summary = c.getString(c.getColumnIndex(SUMMARY));
        singlePicMessage.url = c.getString(c.getColumnIndex(URL));
        return singlePicMessage;
    }

    @Override
    public ContentValues itemToContentValues(SinglePicMessage singlePicMessage) {
        ContentValues values = new ContentValues();
        values.put(SID, singlePicMessage.sid);
        values.put(UPDATE_TIME, singlePicMessage.updateTime);
        values.put(CHATID, singlePicMessage.chatId);
        values.put(TEAMID, singlePicMessage.teamId);
        values.put(TITLE, singlePicMessage.title);
        values.put(PIC_URL, singlePicMessage.picUrl);
        values.put(SUMMARY, singlePicMessage.summary);
        values.put(URL, singlePicMessage.url);
        return values;
    }

    @Override
    public void removeItem(SinglePicMessage info) {
        sdb.delete(getTableName(), SID + "=?", new String[] { info.sid
                + "" });
    }

    @Override
    public void updateItem(SinglePicMessage info) {
        ContentValues values = itemToContentValues(info);
        sdb.update(getTableName(), values, SID + "=?", new String[] { info.sid
                + "" });
    }

    /**
     * Sets one named column on the row whose sid equals id; a null id throws NullPointerException
     * at toString.
     */
    @Override
    public void updateItemField(Long id, String field, String value) {
        ContentValues values = new ContentValues();
        values.put(field, value);
        super.updateItemByField(SID, id.toString(), values);
    }

}
