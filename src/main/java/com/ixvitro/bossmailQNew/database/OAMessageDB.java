/*
 * Stores OA messages in one SQLite table, and keeps a per-account high-water mark of received sids
 * in shared preferences. Reads go through convertCursorToOAMessage and writes through
 * convertOAMessageToCV, so both must change with getCreateSQL when a column is added. insertOAMsg
 * is the one write that also touches another table: inside a transaction, it moves the owning
 * BaseChat's time, subject and unread count forward before inserting the row. Read state lives in
 * STATE as 1 or 0, and setIsReadByRecSids pairs each update with a listener notification.
 */
package com.ixvitro.bossmailQNew.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.ReadStateItemData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.manage.OAStateListenerManager;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.ArrayList;
import java.util.List;

public class OAMessageDB extends AbstractDb {

    public static final String TABLE_NAME = "oamessage";
    public static final String LOGTIME = "logtime";
    public static final String ID = "_id";
    public static final String STATE = "state";
    public static final String CONTENT =  "content";
    public static final String BASECHATID = "basechatid";
    public static final String REV_SID = "rev_sid";
    public static final String SEND_SID = "send_sid";
    public static final String OASYSNAME = "oa_system_name";
    public static final String SENDER_MAIL = "sender_mail";
    public static final String SENDER_NAME = "sender_name";
    public static final String SUBJECT = "subject";

    public static final String SP_OA = "oa_message";
    /**
     * Key prefix: the current account's singleName is appended, so each account keeps its own
     * value in the same preference file.
     */
    public static final String MAX_REC_SID = "max_rec_sid";
    //获取最大oa recieve sid
    public static long getMaxRecSid() {
        SharedPreferences sharedPreferences = GlobalData.appContext.getSharedPreferences(SP_OA, Activity.MODE_PRIVATE);
        return sharedPreferences.getLong(MAX_REC_SID +"_"+ GlobalData.currentAccount.singleName ,0);
    }
    //保存最大oa recieve sid
    public static void setMaxRecSid(long recSID) {
        SharedPreferences sharedPreferences = GlobalData.appContext.getSharedPreferences(SP_OA, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(MAX_REC_SID +"_"+ GlobalData.currentAccount.singleName,recSID);
        // commit writes synchronously and blocks until the value is stored, unlike apply.
        edit.commit();
    }
    
    /**
     * count(*) always yields exactly one row, so the loop runs once; the total spans every
     * basechat.
     */
    public int getOAMessageNum(){
    	int i = 0;
        Cursor rawQuery = db.rawQuery("select count(*) from " + TABLE_NAME , null);
        while (rawQuery.moveToNext()) {
            i = rawQuery.getInt(0);
        }
        rawQuery.close();
        return i;
    }


    /**
     * Pages backward in time: returns at most offset rows whose logtime is strictly below logTime,
     * newest first, so offset acts as the row limit. For example, logTime 1005 and offset 2 over
     * times 1001 to 1006 give 1004 and 1003. Rows whose logtime equals logTime exactly are not
     * returned.
     */
    public List<OAMessage> getMore(long logTime,int offset) {
        Cursor rawQuery = db.rawQuery("select * from " + TABLE_NAME + " where "+LOGTIME+" < ?  order by "+LOGTIME+" desc limit ?",
                new String[] { ""+logTime,""+offset });

        List<OAMessage> list = new ArrayList<OAMessage>();
        while (rawQuery.moveToNext()) {
            list.add(convertCursorToOAMessage(rawQuery));
        }
        rawQuery.close();
        return list;
    }


    /**
     * fake data
     */
    public void insertFakeData(){
        // Attaches five messages with logTimes 1000 to 1004 to the basechat found by local type
        // 17; insertOAMsg overwrites each preset id with the _id that SQLite assigns.
        BaseChat basechat = BaseChatCache.getBasechatByLocalType((short) 17);
        for (int i=0; i<5 ;i++)
        {
            OAMessage oaMessage = new OAMessage();
            oaMessage.id = i;
            oaMessage.subject = "subject"+i;
            oaMessage.content = "content"+i;
            oaMessage.logTime = 1000+i;
            insertOAMsg(basechat,oaMessage);
        }
    }

    /**
     * Expects a cursor from a select * on this table, positioned on a row. A STATE of 1 becomes
     * read (true); 0, NULL or any other value becomes unread.
     */
    public OAMessage convertCursorToOAMessage(Cursor cursor) {
        OAMessage msg = new OAMessage();
        msg.id = cursor.getLong(cursor.getColumnIndex(ID));
        msg.baseChatId = cursor.getLong(cursor.getColumnIndex(BASECHATID));
        msg.rev_sid = cursor.getLong(cursor.getColumnIndex(REV_SID));
		msg.send_sid = cursor.getLong(cursor.getColumnIndex(SEND_SID));
        msg.content = cursor.getString(cursor.getColumnIndex(CONTENT));
        msg.logTime = cursor.getLong(cursor.getColumnIndex(LOGTIME));
        msg.state = cursor.getInt(cursor.getColumnIndex(STATE))==1?true:false;

        msg.oaSystemName = cursor.getString(cursor.getColumnIndex(OASYSNAME));
        msg.senderMail = cursor.getString(cursor.getColumnIndex(SENDER_MAIL));
        msg.senderName = cursor.getString(cursor.getColumnIndex(SENDER_NAME));
        msg.subject = cursor.getString(cursor.getColumnIndex(SUBJECT));

        return msg;
    }

    /**
     * Returns the first row the query yields, with no ordering applied, or null when the basechat
     * has no message.
     */
    public OAMessage getOAMessgeByBaseChatId(final long baseChatId) {
        Cursor rawQuery = db.rawQuery("select * from " + TABLE_NAME + " where "+BASECHATID+"=?",
                                new String[] { ""+(baseChatId) });
        OAMessage oaMessage = null;
        if (rawQuery != null) {
            if (rawQuery.moveToFirst()) {
                oaMessage = convertCursorToOAMessage(rawQuery);
            }
        }
        rawQuery.close();
        return oaMessage;
    }

    /**
     * _id is left out, so an insert lets SQLite assign it; STATE is stored as 1 for read and 0 for
     * unread.
     */
    public ContentValues convertOAMessageToCV(OAMessage oaMessage) {
        ContentValues values = new ContentValues();
        values.put(BASECHATID, oaMessage.baseChatId);
        values.put(REV_SID, oaMessage.rev_sid);
        values.put(SEND_SID, oaMessage.send_sid);
        values.put(CONTENT, oaMessage.content);
        values.put(LOGTIME, oaMessage.logTime);
        values.put(STATE, oaMessage.state?1:0);
        values.put(OASYSNAME, oaMessage.oaSystemName);
        values.put(SENDER_MAIL, oaMessage.senderMail);
        values.put(SENDER_NAME, oaMessage.senderName);
        values.put(SUBJECT, oaMessage.subject);

        return values;
    }

    /**
     * Returns the new _id, or -1 if the insert itself fails, or 0 if an exception is thrown before
     * the insert; exceptions are printed and not rethrown.
     */
    public long insertOAMsg(BaseChat basechat,OAMessage oamessage) {
        long oamessageId = 0;

        ZzyUtil.printMessage("start save oamessage..."+oamessage);
        BaseChatDB baseChatDB = new BaseChatDB();
        try {
            db.beginTransaction();
            // The basechat only moves forward. For example, with lastUpdateTime 1000 and an unread
            // message at 1005, the time becomes 1005, the subject is copied and one unread is
            // added. A message at 1000 or earlier leaves the basechat untouched but is still
            // inserted. The in-memory basechat fields change before any write and stay changed if
            // a later step fails.
            if (basechat.lastUpdateTime < oamessage.logTime) {
                basechat.lastUpdateTime = oamessage.logTime;
                basechat.subject = oamessage.subject;
                basechat.unReadNum  += oamessage.state ? 0 : 1;   //消息状态
                basechat.state = BaseChat.STATE_NORMAL;
                baseChatDB.updateBaseChatById(basechat);
            }

            // Must be set before conversion, because convertOAMessageToCV copies baseChatId into
            // the row.
            oamessage.baseChatId = basechat.id;
            ContentValues values = convertOAMessageToCV(oamessage);
            oamessageId = db.insert(TABLE_NAME, null, values);
            oamessage.id = oamessageId;
            // Without this, endTransaction rolls back the work done on db in this transaction.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            System.out.println(e.toString());
        } finally {
            db.endTransaction();
        }
        System.out.println("end save oamessage... id = " + oamessageId);
        return oamessageId;
    }

    public void deleteAllOAMessage() {
        try {
            db.execSQL("delete from " + TABLE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Strictly older only: a row whose logtime equals sendTime is kept.
     */
    public void deleteOAMessageTimeBefor(long sendTime) {
        db.execSQL("delete from " + TABLE_NAME + " where "+LOGTIME+" < "+sendTime);
    }

    /**
     * Uses SQLite's "limit offset,count" form, so id is a row offset into the list sorted by _id
     * descending, not an _id. For example, id 20 and count 10 return the 21st to 30th newest rows.
     */
    public List<OAMessage> findOAMessage(int id, int count) {
        final List<OAMessage> list = new ArrayList<OAMessage>();
        Cursor rawQuery = db
                .rawQuery("select * from " + TABLE_NAME + " order by "+ID+" desc limit ?,?",
                        new String[] { id + "", count + "" });
        ZzyUtil.printMessage("count:" + rawQuery.getCount());
        while (rawQuery.moveToNext()) {
            list.add(convertCursorToOAMessage(rawQuery));
        }
        rawQuery.close();
        return list;
    }

	public void deleteById(long oaId) {
		db.execSQL("delete from " + OAMessageDB.TABLE_NAME + " where "+ID+"="+oaId);
	}
	/**
	 * Runs one delete per id, each on its own, with no surrounding transaction; the same holds for
	 * deleteOAMessageByBaseChatIds.
	 */
	public void deleteByIds(List<Long> oaIds){
		for (Long oaid : oaIds) {
			deleteById(oaid);
		}
	}
	public void deleteOAMessageByBaseChatId(long bid){
		db.execSQL("delete from " + OAMessageDB.TABLE_NAME + " where "+BASECHATID+"="+bid);
	}
	public void deleteOAMessageByBaseChatIds(List<Long> bids){
		for (Long bid : bids) {
			deleteOAMessageByBaseChatId(bid);
		}
	}

    public List<OAMessage> getOAMessageList() {
        List<OAMessage> oamessageList = new ArrayList<OAMessage>();
        Cursor rawQuery = db.rawQuery("select * from " + TABLE_NAME + " order by "+LOGTIME+" desc", null);
        ZzyUtil.printMessage("count:" + rawQuery.getCount());
        ZzyUtil.printMessage(" oamessage list count:---------" + rawQuery.getCount());
        while (rawQuery.moveToNext()) {
            oamessageList.add(convertCursorToOAMessage(rawQuery));
        }
        rawQuery.close();
        return oamessageList;
    }


    /**
     * Returns the 100 rows with the largest logtime, newest first.
     */
    public List<OAMessage> getLatestOAMsg() {
        List<OAMessage> oamessageList = new ArrayList<OAMessage>();
        Cursor rawQuery = db.rawQuery("select * from " + TABLE_NAME + " order by "+LOGTIME+" desc limit ?",
                                        new String[] { "100" });
        ZzyUtil.printMessage("getLatestOAMsg count:" + rawQuery.getCount());
        ZzyUtil.printMessage("getLatestOAMsg oamessage list count:---------" + rawQuery.getCount());
        while (rawQuery.moveToNext()) {
            oamessageList.add(convertCursorToOAMessage(rawQuery));
        }
        rawQuery.close();
        return oamessageList;
    }
    /**
     * Only rows strictly newer than bidtime, capped at the 100 newest; if 150 rows are newer, the
     * 50 oldest of them are not returned.
     */
    public List<OAMessage> getLatestOAMsg(long bidtime) {
        List<OAMessage> oamessageList = new ArrayList<OAMessage>();
        Cursor rawQuery = db.rawQuery("select * from " + TABLE_NAME + " " +" where "+LOGTIME+" > ?"
        							+" order by "+LOGTIME+" desc limit ?",
        							new String[] { "" + bidtime, "100" });
        ZzyUtil.printMessage("getLatestOAMsg count:" + rawQuery.getCount());
        ZzyUtil.printMessage("getLatestOAMsg oamessage list count:---------" + rawQuery.getCount());
        while (rawQuery.moveToNext()) {
            oamessageList.add(convertCursorToOAMessage(rawQuery));
        }
        rawQuery.close();
        return oamessageList;
    }

    /**
     * keyword search
     * @param keyword string for search
     * @return matching messages, newest first
     */
    public List<OAMessage> getSuitOAMsgByKey(final String keyword) {
        // The keyword is wrapped in % for a substring match and bound as a parameter. '/' is
        // declared as the escape character, so a literal % or _ in the keyword needs a '/' before
        // it, or it acts as a wildcard.
        Cursor rawQuery = db.rawQuery("select * from " + TABLE_NAME + " where "+ CONTENT +" like ? escape '/' order by "+LOGTIME+" desc",
                new String[] {"%" + keyword +"%"});

        List<OAMessage> list = new ArrayList<OAMessage>();
        while (rawQuery.moveToNext()) {
            list.add(convertCursorToOAMessage(rawQuery));
        }
        rawQuery.close();
        return list;
    }

    /**
     * set oa is read and not read
     * @param msgId message id
     * @param isRead read state
     */
    public void setReadState(long msgId, boolean isRead) {
        db.execSQL("update " + TABLE_NAME + " set "+ STATE +" = "+(isRead?1:0)+" where "+ID+" = "+msgId);
    }

    /**
     * set oa content isRead by rec sid
     */
    public void setIsReadByRecSids(List<ReadStateItemData> settingReadList) {
        // Each sid's rows are updated before listeners hear of it; the notified OAMessage has only
        // rev_sid set here, so listeners cannot rely on its id or other fields.
        for (ReadStateItemData readStateItemData : settingReadList) {
            setIsReadByRecSid(readStateItemData.sid);
            OAMessage oamessage = new OAMessage();
            oamessage.rev_sid = readStateItemData.sid;
            OAStateListenerManager.notifyOAReadStateChange(oamessage,true);
        }
    }

    /**
     * set oa content isRead by rec sid
     */
    public void setIsReadByRecSid(long revSid) {
        // Marks every row sharing this rev_sid as read, not just one row.
        db.execSQL("update " + TABLE_NAME + " set "+ STATE +" = 1 "+ " where "+ REV_SID +" = "+revSid);
    }

    /**
     * Rows whose state is NULL match neither 0 nor 1 and are not counted.
     */
    public int getUnReadNum(){
        int i = 0;
        Cursor rawQuery = db.rawQuery("select count(*) from " + TABLE_NAME +
                " where "+STATE + " = 0 " , null);
        while (rawQuery.moveToNext()) {
            i = rawQuery.getInt(0);
        }
        rawQuery.close();
        return i;
    }

    public static String getCreateSQL() {
        String sql = "create table if not exists " + TABLE_NAME + "("
                + ID + " integer primary key," +
                BASECHATID+" integer," +
                STATE +" integer," +
                CONTENT +" varchar," +
                LOGTIME + " long," +
                REV_SID + " long," +
                SEND_SID + " long," +
                OASYSNAME + " varchar," +
                SENDER_MAIL + " varchar," +
                SENDER_NAME + " varchar," +
                SUBJECT + " varchar"+");";
        return sql;
    }

    public static String getDestroySQL() {
        String sql = "drop table if exists " + TABLE_NAME + ";";
        return sql;
    }

}
