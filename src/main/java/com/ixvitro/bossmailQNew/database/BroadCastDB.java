/*
 * Persists broadcast notices in a SQLite table, each linked to a BaseChat row through basechatid
 * and carrying rev_sid and send_sid values. insertBroadcast writes the BaseChat and then the
 * broadcast inside one transaction opened on this db. The sid lookups map rev_sid or send_sid back
 * to base chat ids and return -1 when nothing matches, which lets the list helpers drop unknown
 * sids. The boolean state is stored as 1 or 0, and rows are removed by base chat id, by logtime
 * cutoff or all at once.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.ixvitro.bossmailQNew.data.ReadStateItemData;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.BroadCast;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.ArrayList;
import java.util.List;

public class BroadCastDB extends AbstractDb {
	public static String TABLE_NAME = "broadcast";
	public static String ID = "id";//主键ID
	public static String BASECHATID = "basechatid";//baseChat ID
	public static String STATE = "state";//是否为有效通知
	public static String STYLE = "style";//通知类型
	public static String CONTENT = "content";//通知内容
	public static String LOGTIME = "logtime";//通知时间
	public static String REV_SID = "rev_sid";
	public static String SEND_SID = "send_sid";
	
	/**
	 * id is left out so SQLite assigns it; state is written as 1 for true and 0 for false, and
	 * convertCursorToBroadCast reads only 1 back as true.
	 */
	public ContentValues convertBroadCastDBToCV(BroadCast broadCast) {
		ContentValues cv = new ContentValues();		
		cv.put(BASECHATID, broadCast.baseChatId);
		cv.put(REV_SID, broadCast.rev_sid);
		cv.put(SEND_SID, broadCast.send_sid);
		cv.put(STYLE, broadCast.style);
		cv.put(CONTENT, broadCast.content);
		cv.put(LOGTIME, broadCast.logTime);
		cv.put(STATE, (broadCast.state  ? 1 : 0));
		
		return cv;
	}
	
	public BroadCast convertCursorToBroadCast(Cursor cursor) {
		BroadCast broadCast = new BroadCast();
		// Every column index is looked up per call, so this works with any select * cursor over
		// this table.
		broadCast.id = cursor.getLong(cursor.getColumnIndex(ID));
		broadCast.baseChatId = cursor.getLong(cursor.getColumnIndex(BASECHATID));
		broadCast.rev_sid = cursor.getLong(cursor.getColumnIndex(REV_SID));
		broadCast.send_sid = cursor.getLong(cursor.getColumnIndex(SEND_SID));
		broadCast.style = cursor.getString(cursor.getColumnIndex(STYLE));
		broadCast.content = cursor.getString(cursor.getColumnIndex(CONTENT));
		broadCast.logTime = cursor.getLong(cursor.getColumnIndex(LOGTIME));
		broadCast.state = cursor.getInt(cursor.getColumnIndex(STATE))==1;		
		return broadCast;
	}
	
	public BroadCast getBroadCastByBaseChatId(long baseChatId) {
		String sql = "select * from " + TABLE_NAME + " where " + BASECHATID
				+ "=?";
		Cursor cursor = db.rawQuery(sql, new String[] { "" + baseChatId });
		BroadCast result = null;
		if (cursor != null && cursor.moveToFirst()) {
			result = convertCursorToBroadCast(cursor);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Returns the basechatid of the first row with this rev_sid, or -1 when no row has it.
	 */
	public long getBroadCastIdByRevSid(long revSid){
		String sql = "select * from " + TABLE_NAME + " where " + REV_SID
					+ "=?";
		Cursor cursor = db.rawQuery(sql, new String[] { "" + revSid });
		BroadCast result = null;
		if (cursor != null && cursor.moveToFirst()) {
			result = convertCursorToBroadCast(cursor);
		}
		cursor.close();
		if(result != null)
			return result.baseChatId;
		return -1;
	}
	
	public long getBroadCastIdBySendSid(long sendSid){
		String sql = "select * from " + TABLE_NAME + " where " + SEND_SID
					+ "=?";
		Cursor cursor = db.rawQuery(sql, new String[] { "" + sendSid });
		BroadCast result = null;
		if (cursor != null && cursor.moveToFirst()) {
			result = convertCursorToBroadCast(cursor);
		}
		cursor.close();
		if(result != null)
			return result.baseChatId;
		return -1;
	}
	
	public long getMaxRevSidById(long id) {
		// Takes the largest rev_sid across the whole table as a single aggregate row.
		String sql = "select max(" + REV_SID + ") from " + TABLE_NAME + " order by " + REV_SID + " desc ";
		Cursor cursor = db.rawQuery(sql, null);
		long maxRevSid = 0;
		if (cursor != null && cursor.moveToFirst()) {
			maxRevSid = cursor.getLong(0);
		}
		cursor.close();
		return maxRevSid;
	}
	
	public long getMaxSendSidById(long id) {
		String sql = "select max(" + SEND_SID + ") from " + TABLE_NAME + " order by " + SEND_SID + " desc ";
		Cursor cursor = db.rawQuery(sql, null);
		long maxSendSid = 0;
		if (cursor != null && cursor.moveToFirst()) {
			maxSendSid = cursor.getLong(0);
		}
		cursor.close();
		return maxSendSid;
	}
	
	public long getRevSidById(long baseChatId) {
		// Highest rev_sid among rows with this base chat id, or 0 when there are none.
		String sql = "select "+REV_SID+" from " + TABLE_NAME + " where " + BASECHATID
				+ " = " + baseChatId +" order by " + REV_SID + " desc ";
		Cursor cursor = db.rawQuery(sql, null);
		long revSid = 0;
		if (cursor != null && cursor.moveToFirst()) {
			revSid = cursor.getLong(0);
		}
		cursor.close();
		return revSid;
	}
	
	public long getSendSidById(long baseChatId) {
		String sql = "select "+SEND_SID+" from " + TABLE_NAME + " where " + BASECHATID
				+ " = " + baseChatId +" order by " + SEND_SID + " desc ";
		Cursor cursor = db.rawQuery(sql, null);
		long sendSid = 0;
		if (cursor != null && cursor.moveToFirst()) {
			sendSid = cursor.getLong(0);
		}
		cursor.close();
		return sendSid;
	}
	
	
	/**
	 * Inserts the BaseChat first so its new id can be stored in the broadcast's basechatid,
	 * setting bc.id and broadCast.baseChatId along the way. If an exception is thrown, the
	 * transaction ends without being marked successful, so its writes are rolled back, and the
	 * method returns 0 unless the broadcast insert had already produced an id.
	 */
	public long insertBroadcast(BaseChat bc, BroadCast broadCast) {
		ZzyUtil.printMessage("start save BroadCast..."+broadCast);
		long id = 0;
		BaseChatDB baseChatDB = new BaseChatDB();

		try {
			db.beginTransaction();
			long bcId = baseChatDB.insertBaseChat(bc);
			bc.id = bcId;
			
			broadCast.baseChatId = bcId;			
			ContentValues cv = convertBroadCastDBToCV(broadCast);
			id = db.insert(TABLE_NAME, null, cv);
			
			db.setTransactionSuccessful();
			// Returning here skips the log line below, which runs only after a caught exception.
			return id;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		Log.e("database","end save BroadCast...");
		return id;
	}
	
	public void deleteAllBroadCast(){
		try{
			db.execSQL("delete from "+TABLE_NAME);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void deleteBroadCTimeBefore(long time){
		db.execSQL("delete from "+TABLE_NAME + " where "+LOGTIME+" < "+time);
	}
	
	public List<BroadCast> findBroadCast(int offset, int count){
		List<BroadCast> broadCastList = new ArrayList<BroadCast>();
		
		// SQLite's limit offset,count form pages by descending id: offset 20 and count 10 give the
		// 21st to 30th newest rows.
		String sql = "select * from " + TABLE_NAME + " order by " + ID
			+ " desc limit ?,?";
		Cursor cursor = db.rawQuery(sql, 
				new String[]{""+offset, ""+count});
		ZzyUtil.printMessage("count:"+cursor.getCount());
		while(cursor.moveToNext()){
			BroadCast broadCast = convertCursorToBroadCast(cursor);
			broadCastList.add(broadCast);
		}
		cursor.close();
		return broadCastList;
	}

	
	public void deleteBroadCastById(long id){
		try{
			// Matches the basechatid column, so the argument is a base chat id; errors are printed
			// rather than thrown.
			db.delete(TABLE_NAME, BASECHATID + "=?", new String[]{String.valueOf(id)});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void deleteBroadCastByBaseChatId(long baseChatId){
		db.execSQL("delete from "+TABLE_NAME + " where "+ BASECHATID + "=" + baseChatId);
	}
	
	
	public void deleteBroadCastByBaseChatIds(List<Long> baseIds){
		for(Long baseChatId : baseIds){
			deleteBroadCastByBaseChatId(baseChatId);
		}
	}
	
	public List<Long> getBaseChatIdsByRevSids(List<ReadStateItemData> list) {
		List<Long> baseIds = new ArrayList<Long>();
		for (ReadStateItemData dd : list) {
			// A -1 from the lookup means no row has this sid, and that entry is left out, so the
			// result can be shorter than the input.
			long baseChatId = getBroadCastIdByRevSid(dd.sid);
			if(baseChatId >= 0){
				baseIds.add(baseChatId);
			}
		}
		return baseIds;
	}
	public List<Long> getBaseChatIdsBySendSids(List<Long> list) {
		List<Long> baseIds = new ArrayList<Long>();
		for (Long send_sid : list) {
			long baseChatId = getBroadCastIdBySendSid(send_sid);
			if(baseChatId >= 0){
				baseIds.add(baseChatId);
			}
		}
		return baseIds;
	}
	
	public List<BroadCast> getBroadCastList() {
		List<BroadCast> broadCastList = new ArrayList<BroadCast>();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
				+ " order by "+LOGTIME+" desc", null);
		ZzyUtil.printMessage("count:"+cursor.getCount());
		ZzyUtil.printMessage(" broadcast list count:---------"+cursor.getCount());
		while (cursor.moveToNext()) {
			BroadCast broadcast = convertCursorToBroadCast(cursor);
			broadCastList.add(broadcast);
		}
		cursor.close();
		return broadCastList;
	}
	/**
	 * 只需要查询数目
	 */
	public int getBroadCastNum(){
		String sql = "select count(*) from " + TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		int num = 0;
		// count(*) always returns exactly one row, so the loop reads it once.
		while(cursor.moveToNext()){
			num = cursor.getInt(0);
		}
		cursor.close();
		return num;
		
	}
	public void updateFailureChat(long id) {
		// SQLite column names are case-insensitive, so ID matches the id primary key; state 0
		// marks the notice as not valid.
		db.execSQL("update " + TABLE_NAME + " set " + STATE + " = 0 where ID="+id);
	}
	
	public static String getCreateSQL() {
		// id declared as integer primary key is the rowid that db.insert returns in
		// insertBroadcast.
		String sql = "create table if not exists " + TABLE_NAME + "(" 
				+ ID + " integer primary key,"
				+ BASECHATID + " integer,"
				+ STATE + " integer,"
				+ STYLE + " varchar,"
				+ CONTENT + " varchar,"
				+ LOGTIME + " long,"
				+ REV_SID + " long,"
				+ SEND_SID + " long" 
				+ ");";
		return sql;
	}

	public static String getDestroySQL() {
		String sql = "drop table if exists " + TABLE_NAME + ";";
		return sql;
	}
}
