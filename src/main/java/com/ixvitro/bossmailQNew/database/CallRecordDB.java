/*
 * Stores call records in the SQLite table callrecord and converts rows to and from CallRecord
 * objects through a pair of converters that every read and write path shares. Writes go either
 * through ContentValues built by convertCallRecordToCV or through SQL text assembled from the
 * column-name constants. Reads run a query, turn each cursor row into a CallRecord and close the
 * cursor before returning. The getRecentCallRecord methods sit on top of the getVoip queries and
 * wrap each record in a CallLog, keeping the query order. The db handle used throughout is
 * inherited from AbstractDb.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.activity.callrecord.CallLog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.ReadStateItemData;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;

import java.util.ArrayList;
import java.util.List;

public class CallRecordDB extends AbstractDb{
	public static String ID = "_id" ;
	protected static String CHATID = "chat_id";
	public static String ISOUT = "isout";
	protected static String ISREAD = "isread" ;
	public static String STARTTIME = "starttime";
	public static String ENDTIME = "endtime";
	public static String TELNO = "telno";
	public static String ISANSWER = "isanswer";
	private static String BASECHAT_ID = "basechatid";

	public static String STATE = "state" ;
	protected static String TYPE = "type" ;
	protected static String REV_SID = "rev_sid" ;
	protected static String SEND_SID = "send_sid" ;
	protected static String LOGTIME = "logTime" ;
	protected static String SENDER = "sender" ;

	protected static String TABLE_NAME = "callrecord" ;

	/**
	 * Builds the column map for insert and update. _id is left out, so an insert receives a fresh
	 * rowid and an update never changes the key. Booleans are stored as 1 or 0.
	 */
	protected ContentValues convertCallRecordToCV(CallRecord chat){
		ContentValues cv = new ContentValues();
		cv.put(CHATID, chat.chatId);
		cv.put(ISOUT, (chat.isout?1:0));
		cv.put(STARTTIME, chat.starttime);
		cv.put(ENDTIME, chat.endtime);
		cv.put(TELNO, chat.telno);
		cv.put(ISANSWER, (chat.isanswer?1:0));
		cv.put(BASECHAT_ID, chat.baseChatId);
		cv.put(STATE, chat.state);
		cv.put(ISREAD, (chat.isRead?1:0));
		cv.put(TYPE, chat.type);
		cv.put(SENDER, chat.sender);
		cv.put(REV_SID, chat.rev_sid);
		cv.put(SEND_SID, chat.send_sid);
		cv.put(LOGTIME, chat.logTime);
		return cv;
	}

	/**
	 * Reads columns by name, so the cursor must carry every column listed here, as select * does.
	 * Only a stored 1 becomes true; any other value, 2 for example, becomes false.
	 */
	protected CallRecord convertCursorToCallRecord(Cursor cursor){
		CallRecord chat = new CallRecord();

		chat.id = cursor.getLong(cursor.getColumnIndex(ID));
		chat.chatId = cursor.getLong(cursor.getColumnIndex(CHATID));
		chat.isout = (cursor.getInt(cursor.getColumnIndex(ISOUT))==1?true:false);
		chat.starttime = cursor.getLong(cursor.getColumnIndex(STARTTIME));
		chat.endtime = cursor.getLong(cursor.getColumnIndex(ENDTIME));
		chat.telno = cursor.getString(cursor.getColumnIndex(TELNO));
		chat.isanswer = (cursor.getInt(cursor.getColumnIndex(ISANSWER))==1?true:false);
		chat.baseChatId = cursor.getLong(cursor.getColumnIndex(BASECHAT_ID));
		chat.isRead = (cursor.getInt(cursor.getColumnIndex(ISREAD))==1?true:false);
		chat.state = cursor.getLong(cursor.getColumnIndex(STATE));
		chat.type = cursor.getLong(cursor.getColumnIndex(TYPE));
		chat.sender = cursor.getLong(cursor.getColumnIndex(SENDER));
		chat.rev_sid = cursor.getLong(cursor.getColumnIndex(REV_SID));
		chat.send_sid = cursor.getLong(cursor.getColumnIndex(SEND_SID));
		chat.logTime = cursor.getLong(cursor.getColumnIndex(LOGTIME));
		return chat;
	}
	/**
	 * 设置通话接听状态
	 */
	public void setCallRecordStateById(long id,int isanswer) {
		// isanswer is written as given, so pass 1 or 0 for convertCursorToCallRecord to read it
		// back as true or false.
		db.execSQL("update "+TABLE_NAME+" set "+ISANSWER+" = "+isanswer+" where "+ID+"="+id);
	}
	/**
	 * 根据ID删除语音信息
	 * @param id
	 */
	public void delCallRecordById(long id){
		db.execSQL("delete from "+TABLE_NAME+" where "+ID+"="+id);
	}
	/**
	 * 删除开始时间早于传入时间的语音信息
	 * @param startTime
	 */
	public void delInfoTimeBefore(long startTime){
		// The comparison is strict, so a record whose starttime equals the cutoff is kept.
		db.execSQL("delete from "+TABLE_NAME+" where "+STARTTIME+" < "+startTime);
	}
	/**
	 * 更新记录时间
	 * @param id
	 */
	public void setCallRecordTime(long id,long  timme) {
		db.execSQL("update "+TABLE_NAME+" set  logTime = "+timme+" where "+ID+"="+id);
	}
	/**
	 * 更新电话消息的sids和时间
	 * @param id
	 * @param send_sid
	 * @param time
	 */
	public void setCallRecordSidAndTime(long id,long send_sid,long time){
		db.execSQL("update "+TABLE_NAME+" set "+SEND_SID+" = "+send_sid+", logTime = "+time+" where "+ID+"="+id);
	}
	/**
	 * 获得最近100条消息
	 * @return
	 */
	public Cursor getCallRecordCursor(){
		// Returns an open cursor over the 100 rows with the highest _id, newest inserted first.
		// The caller must close it.
		return db.rawQuery("select * from " + TABLE_NAME
				+ " order by " + ID + " desc limit ?",
				new String[] { 100 + "" });
	}
	public int getCountCallRecord() {
		int count = 0 ;
		String sql = "select count(_id) from " + TABLE_NAME ;
		Cursor cursor = db.rawQuery(sql, null);
		// count(_id) always yields exactly one row, so the loop body runs once.
		while(cursor.moveToNext()){
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	/**
	 * 添加消息
	 * @param info
	 * @return
	 */
	public long insertCallRecord(CallRecord info){
		ContentValues cv = convertCallRecordToCV(info);
		// Also stores the new rowid in the passed object, so the caller's CallRecord can later be
		// updated or deleted by id. A failed insert yields -1.
		info.id = db.insert(TABLE_NAME, null, cv);
		return info.id;
	}
	/**
	 * 获取电话通话记录
	 * @param limit
	 * @return
	 */
	public List<CallLog> getRecentCallRecord(int limit){
		List<CallLog> result = new ArrayList<CallLog>();
		// Records arrive newest logTime first, and each becomes one CallLog in that order.
		List<CallRecord> infos = getVoipRecentchats(limit);
		for(CallRecord info : infos){
			CallLog callLog = new CallLog(info);
			result.add(callLog);
		}
		return result;
	}
	/**
	 * 获取电话通话记录
	 * @param limit
	 * @return
	 */
	public List<CallLog> getRecentCallRecordGroupByPerson(int limit){
		List<CallLog> result = new ArrayList<CallLog>();
		List<CallRecord> infos = getVoipRecentchatsGroupByPerson(limit);
		for(CallRecord info : infos){
			CallLog callLog = new CallLog(info);
			result.add(callLog);
		}
		return result;
	}
	/**
	 * 获取电话通话记录
	 * @param telno
	 * @return
	 */
	public List<CallLog> getRecentCallRecordByPerson(String telno){
		List<CallLog> result = new ArrayList<CallLog>();
		List<CallRecord> infos = getVoipRecentchatsByPerson(telno);
		for(CallRecord info : infos){
			CallLog callLog = new CallLog(info);
			result.add(callLog);
		}
		return result;
	}
	/**
	 * 语音通话记录
	 * @param limit
	 * @return
	 */
	public List<CallRecord> getVoipRecentchats(long limit) {
		List<CallRecord> result = new ArrayList<CallRecord>();
		Cursor cursor = null;
		try {
			// Sorts by logTime descending and breaks ties by _id descending. The limit is bound as
			// a string parameter.
			cursor = db.rawQuery("select * from " + TABLE_NAME
							+ " order by " + LOGTIME + " desc," + ID + " desc limit ?",
					new String[] { limit + "" });
			while (cursor.moveToNext()) {
				CallRecord app = convertCursorToCallRecord(cursor);
				result.add(app);
			}
		} catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
		return result;
	}
	/**
	 * 根据联系人获取通话详情列表
	 * @param telno 电话号
	 * @return
	 */
	public List<CallRecord> getVoipRecentchatsByPerson(String telno) {
		List<CallRecord> result = new ArrayList<CallRecord>();
		Cursor cursor = null;
		try {
			// telno is bound as a LIKE pattern, so a number containing no % or _ matches only
			// equal numbers; those characters would act as wildcards. No limit is applied here.
			cursor = db.rawQuery("select * from " + TABLE_NAME
							+ " where "+TELNO+" like ? "
							+ " order by " + LOGTIME + " desc," + ID + " desc ",
					new String[] {telno});
			while (cursor.moveToNext()) {
				CallRecord app = convertCursorToCallRecord(cursor);
				result.add(app);
			}
		} catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
		return result;
	}
	/**
	 * 根据联系人分组获取通话记录列表
	 * @param limit 较大值即可
	 * @return
	 */
	public List<CallRecord> getVoipRecentchatsGroupByPerson(long limit) {
		List<CallRecord> result = new ArrayList<CallRecord>();
		Cursor cursor = null;
		try {
			// Grouping by telno yields one row per number, and the extra count column is never
			// read by the converter. The other columns in each result row come from one record of
			// its group, and the groups are ordered by that row's logTime and then _id.
			cursor = db.rawQuery("select *,count(distinct "+TELNO+") from " + TABLE_NAME
							+ " group by " + TELNO
							+ " order by " + LOGTIME + " desc," + ID + " desc limit ?",
					new String[] { limit + "" });
			while (cursor.moveToNext()) {
				CallRecord app = convertCursorToCallRecord(cursor);
				result.add(app);
			}
		} catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
		return result;
	}

	/**
	 * 获取对方语音的最大REV_SID
	 * @return
	 */
	public long getMaxVoipRevSidById() {
		// The aggregate always returns one row. Only records whose sender differs from the current
		// account's personId count, so the result is the highest rev_sid among those records.
		// GlobalData.currentAccount must be set before this call.
		Cursor cursor = db.rawQuery("select max(" + REV_SID
						+ ") from " + TABLE_NAME+" where "+SENDER+" != "+ GlobalData.currentAccount.person.personId, null);
		long result = 0;
		if (cursor != null && cursor.moveToFirst()) {
			result = cursor.getLong(0);
		}
		cursor.close();
		return result;
	}
	public CallRecord getCallRecordById(long id){
		CallRecord chat = null;
		// _id is the primary key, so at most one row matches. Null is returned when none does.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + ID
				+ " =? ", new String[] { id + "" });
		if (cursor != null && cursor.moveToFirst()) {
			chat = convertCursorToCallRecord(cursor);
		}
		cursor.close();
		return chat;
	}
	public CallRecord getCallRecordByChatId(long chat_id){
		CallRecord chat = null;
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + CHATID
				+ " = "+ chat_id, null);
		if (cursor != null && cursor.moveToFirst()) {
			chat = convertCursorToCallRecord(cursor);
		}
		cursor.close();
		return chat;
	}

	/**
	 * 更新电话通话记录
	 * @param chat
	 * @return
	 */
	public int updateCallRecord(CallRecord chat) {
		ContentValues cv = convertCallRecordToCV(chat);
		// Overwrites every mapped column of the row whose _id equals chat.id. It returns the
		// number of rows changed, which is 0 when no row has that id.
		int result = db.update(TABLE_NAME, cv, ID + "=?", new String[] { chat.id + "" });
		return result;
	}

	/**
	 * 根据chat_id删除通话通话记录
	 * @param chatId
	 * @return
	 */
	public int deleteCallRecordByChatId(long chatId) {
		int result = db.delete(TABLE_NAME, CHATID + "=?", new String[] { chatId + "" });
		return result;
	}
	/**
	 * 批量根据chat_ids删除通话通话记录
	 * @param chatIds
	 */
	public void deleteCallRecordByChatIds(List<Long> chatIds) {
		// Runs one delete statement per chat id, with no surrounding transaction.
		for(long id:chatIds){
			deleteCallRecordByChatId(id);
		}
	}
	/**
	 * 根据电话号码删除通话通话记录
	 * @return
	 */
	public int deleteCallRecordByTelno(String telno) {
		int result = db.delete(TABLE_NAME, TELNO + "=?", new String[] { telno });
		return result;
	}
	/**
	 * 根据baseChatId删除通话记录
	 */
	public int deleteCallRecordByBaseChatId(long id){
		int result=db.delete(TABLE_NAME, BASECHAT_ID + "=?", new String[] { id + "" });
		return result;
	}
	/**
	 * 根据一组id删除多个通话记录
	 * @param ids
	 */
	public void deleteCallRecordByIds(List<Long> ids){
		for(long id:ids){
			deleteCallRecordByBaseChatId(id);
		}
	}
	/**
	 * 删除所有通话记录
	 */
	public void deleteAllCallRecord() {
		try {
			// Errors are printed and swallowed.
			db.execSQL("delete from " + TABLE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * chatIds 批量置为已读
	 * @param chatIds
	 */
	public void setIsReadByChatIds(List<Long> chatIds){
		for(Long chatId: chatIds){
			setIsReadByChatId(chatId);
		}
	}

	public void setIsReadByChatId(long chatId){
		db.execSQL("update " + TABLE_NAME + " set " + ISREAD + " = 1 "+" where "+CHATID+"="+chatId);
	}
	public void setIsReadByREV_SID(long rev_sid){
		db.execSQL("update " + TABLE_NAME + " set " + ISREAD + " = 1 "+" where "+REV_SID+"="+rev_sid);
	}
	/**
	 * sids 批量置为已读
	 * @param lst
	 */
	public void setIsReadByRev_Sids(List<ReadStateItemData> lst){
		for(ReadStateItemData data: lst){
			setIsReadByREV_SID(data.sid);
		}
	}
	/**
	 * 根据最大chatId 批量置为已读
	 * @param maxChatId
	 */
	public void setIsReadByMaxChatId(long maxChatId){
		// Marks every record whose chat_id is less than or equal to maxChatId. For example, 50
		// marks chat ids 50 and below as read.
		db.execSQL("update " + TABLE_NAME + " set " + ISREAD + " = 1 "+" where ("+CHATID+" < "+maxChatId+" or  "+CHATID+" ="+maxChatId+") ");
	}
	/**
	 * 根据最大sid 批量置为已读
	 * @param maxREV_SID
	 */
	public void setIsReadByMaxREV_SID(long maxREV_SID){
		// Uses the same less-or-equal rule as setIsReadByMaxChatId, applied to rev_sid.
		db.execSQL("update " + TABLE_NAME + " set " + ISREAD + " = 1 "+" where ("+REV_SID+" < "+maxREV_SID+" or  "+REV_SID+" ="+maxREV_SID+") ");
	}
	/**
	 * 获取未读数
	 * @return
	 */
	public int getUnReadNum(){
		int count=0;
		// Counts records that are unread (isread 0) and have state 1. Records in any other state
		// are ignored whatever their read flag.
		Cursor cursor = db.rawQuery("select count(*) from " + TABLE_NAME +" where "+ISREAD+" = 0"+" and "+STATE+" = 1" ,null);
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	public static String getCreateSQL() {
		// _id declared as integer primary key aliases the SQLite rowid. Declared types such as
		// long contain neither INT nor TEXT, so SQLite gives those columns numeric affinity.
		return "create table if not exists " + TABLE_NAME
				+ "(" + ID + " integer primary key,"
				+ CHATID + " long,"
				+ ISOUT + " integer,"
				+ ISREAD + " integer,"//0 未读 1 已读
				+ STARTTIME + " long,"
				+ ENDTIME + " long,"
				+ TELNO + " varchar,"
				+ ISANSWER + " integer,"
				+ BASECHAT_ID + " integer,"
				+ STATE + " long,"
				+ TYPE + " long,"
				+ SENDER + " integer,"
				+ REV_SID + " long,"
				+ SEND_SID + " long,"
				+ LOGTIME +" integer"
				+");" ;
	}

	public static String getDestroySQL(){
		return "drop table if exists "+TABLE_NAME
				+";";
	}
}
