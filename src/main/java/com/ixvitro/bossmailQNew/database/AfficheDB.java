/*
 * Stores affiche rows in a local SQLite table and maps them to and from Affiche objects through
 * ContentValues and Cursor converters. Inserts write the generated row id back into the entity.
 * Full-row reads go through convertCursorToAffiche, while the keyword search uses
 * convertCursorToAffiche2 because it selects only six columns. deleteAllAfficheByState hides rows
 * by setting state to 1 rather than removing them, so getAfficheCursor keeps only state 0 and
 * getLastAffiche and getLastAfficheId skip state 1. The db handle comes from AbstractDb, and
 * getCreateSQL defines the column layout the converters expect.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.activity.chatManager.item.AfficheChatManagerItem;
import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItem;
import com.ixvitro.bossmailQNew.data.entity.Affiche;

import java.util.ArrayList;
import java.util.List;

public class AfficheDB extends AbstractDb{
	public static String TABLE_NAME = "affiche";
	public static String ID = "_id";
	public static String AFFICHEID = "afficheid";
	public static String SENDER = "sender";
	public static String LOGTIME = "logtime";
	public static String RECEIVER = "receiver";
	public static String RECEIPTSTATE = "receiptState";
	public static String TITLE = "title";
	public static String SUBJECT = "subject";
	public static String ATTACHMENTCOUNT = "attachmentcount";
	public static String STATE = "state";
	public static String ISREAD = "isread";
	
	/**
	 * Column indexes shared by every instance, filled by the first convertCursorToAffiche call and
	 * reused for every later cursor.
	 */
	protected static int idPos;
	protected static int afficheidPos;
	protected static int senderPos;
	protected static int logtimePos;
	protected static int receiverPos;
	protected static int receiptStatePos;
	protected static int titlePos;
	protected static int subjectPos;
	protected static int attachmentcountPos;
	protected static int statePos;
	protected static int isreadPos;
	
	/**
	 * Leaves out _id so SQLite assigns it on insert; every other column is copied from the entity.
	 */
	public ContentValues convertAfficheDBToCV(Affiche affiche){
		ContentValues cv = new ContentValues();
		cv.put(AFFICHEID, affiche.afficheId);
		cv.put(SENDER, affiche.sender);
		cv.put(RECEIVER, affiche.receiver);
		cv.put(LOGTIME, affiche.logtime);		
		cv.put(RECEIPTSTATE, affiche.receiptState);
		cv.put(TITLE, affiche.title);
		cv.put(SUBJECT, affiche.subject);
		cv.put(ATTACHMENTCOUNT, affiche.attachmentcount);
		cv.put(STATE, affiche.state);
		cv.put(ISREAD, affiche.isRead);
		
		return cv;
	}
	
	public Affiche convertCursorToAffiche(Cursor cursor){
		Affiche affiche = new Affiche();
		// 列位置只在首次调用时查询并缓存
		if(isreadPos==0){
			idPos = cursor.getColumnIndex(ID);
			afficheidPos = cursor.getColumnIndex(AFFICHEID);
			senderPos = cursor.getColumnIndex(SENDER);
			receiverPos = cursor.getColumnIndex(RECEIVER);
			logtimePos = cursor.getColumnIndex(LOGTIME);
			receiptStatePos = cursor.getColumnIndex(RECEIPTSTATE);
			titlePos = cursor.getColumnIndex(TITLE);
			subjectPos = cursor.getColumnIndex(SUBJECT);
			attachmentcountPos = cursor.getColumnIndex(ATTACHMENTCOUNT);
			statePos = cursor.getColumnIndex(STATE);
			isreadPos = cursor.getColumnIndex(ISREAD);
			
		}
		affiche.id = cursor.getLong(idPos);
		affiche.afficheId = cursor.getLong(afficheidPos);
		affiche.sender = cursor.getLong(senderPos);
		affiche.receiver = cursor.getString(receiverPos);
		affiche.logtime = cursor.getLong(logtimePos);
		affiche.receiptState = cursor.getShort(receiptStatePos);
		affiche.title = cursor.getString(titlePos);
		affiche.subject = cursor.getString(subjectPos);
		affiche.attachmentcount = cursor.getLong(attachmentcountPos);
		affiche.state = cursor.getShort(statePos);
		affiche.isRead = cursor.getShort(isreadPos);
		
		return affiche;
	}
	
	//只读取部分字段
	public Affiche convertCursorToAffiche2(Cursor cursor){
		// Looks each index up per call, so it works with the aliased six-column projection of
		// getAllAfficheByTypeAndKey; receiver, receiptState, attachmentcount, state and isRead
		// keep the values a new Affiche starts with.
		Affiche affiche = new Affiche();
		affiche.id = cursor.getLong(cursor.getColumnIndex(ID));
		affiche.afficheId = cursor.getLong(cursor.getColumnIndex(AFFICHEID));
		affiche.sender = cursor.getLong(cursor.getColumnIndex(SENDER));
		affiche.logtime = cursor.getLong(cursor.getColumnIndex(LOGTIME));
		affiche.title = cursor.getString(cursor.getColumnIndex(TITLE));
		affiche.subject = cursor.getString(cursor.getColumnIndex(SUBJECT));
		return affiche;
	}
	
	public void insertAffiche(Affiche affiche) {
		ContentValues cv = convertAfficheDBToCV(affiche);
		
		// SQLiteDatabase.insert returns the new _id, or -1 on failure, and that value is written
		// back into the entity either way.
		long result = db.insert(TABLE_NAME, null, cv);
		affiche.id = result;
	}

	/**
	 * Each element is inserted on its own with no surrounding transaction, so a failure partway
	 * leaves the earlier rows stored.
	 */
	public void insertAffiches(List<Affiche> afficheList){
		for(Affiche affiche : afficheList){
			insertAffiche(affiche);
		}
	}
	//获得100条最新的
	public List<Affiche> getLastAfficheLists(){
		// Newest 100 rows by afficheid, including rows hidden with state 1, each read with the
		// cached column indexes.
		List<Affiche> afficheList = new ArrayList<Affiche>();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
				+ " order by "+AFFICHEID+" desc limit ?", new String[]{"100"});
		while(cursor.moveToNext()){
			afficheList.add(convertCursorToAffiche(cursor));
		}

		cursor.close();
		return afficheList;
	}
	
	/**
	 * Returns an open cursor over at most 100 rows with state 0, newest afficheid first; the
	 * caller must close it.
	 */
	public Cursor getAfficheCursor(){
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "+ STATE+" = 0 order by "+AFFICHEID+" desc limit ?", new String[]{"100"});
		return cursor;
	}
	
	public Affiche getLastAffiche(){
		// Only the first row is read, so no limit is applied; a null result means the table is
		// empty or every row has state 1.
		String sql = "select * from " + TABLE_NAME + " where "+ STATE+" != 1 order by "+AFFICHEID+" desc ";
		Cursor cursor = db.rawQuery(sql,null);
		Affiche affiche = null;
		if(cursor.moveToFirst()){
			affiche = convertCursorToAffiche(cursor);
		}
		cursor.close();
		return affiche;
	}
	
	public long getLastAfficheId(){
		String sql = "select * from " + TABLE_NAME + " where "+ STATE+" != 1 order by "+AFFICHEID+" desc ";
		Cursor cursor = db.rawQuery(sql,null);
		Affiche affiche = null;
		// Stays 0 when no row with a state other than 1 exists.
		long afficheId = 0;
		if(cursor.moveToFirst()){
			affiche = convertCursorToAffiche(cursor);
			if(affiche != null) 
				afficheId = affiche.afficheId;
		}
		cursor.close();
		return afficheId;
	}
	
	public Affiche getAfficheByAfficheId(long afficheId){
		// If several rows share this afficheid, only the first one returned is mapped.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "+AFFICHEID+" =?",new String[]{""+afficheId});
		Affiche affiche = null;
		if(cursor.moveToFirst()){
			affiche = convertCursorToAffiche(cursor);
		}
		cursor.close();
		return affiche;
	}
	
	public boolean isAfficheExist(long afficheId){
		// Counts any matching row, including ones hidden with state 1.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "+AFFICHEID+" =?",new String[]{""+afficheId});
		boolean result = false;
		if(cursor.moveToFirst()) result = true;
		cursor.close();
		return result;
	}
	
	/**
	 * 得到最新的affiche
	 */
	public List<ChatManagerItem> getLastestAfficheItemByType(){
		// Orders by logtime rather than afficheid and wraps each of the newest 100 rows in an
		// AfficheChatManagerItem.
		List<ChatManagerItem> itemList = new ArrayList<ChatManagerItem>();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
				+ " order by "+LOGTIME+" desc limit ?", new String[]{"100"});
		
		while(cursor.moveToNext()){
			Affiche affiche = convertCursorToAffiche(cursor);
			itemList.add(new AfficheChatManagerItem(affiche));
		}
		cursor.close();
		return itemList;
	}
	
	public List<ChatManagerItem> getCountAfficheItem(long time, int count){
		List<ChatManagerItem> itemList = new ArrayList<ChatManagerItem>();
		// Pages backwards in time: with time 5000 and count 20 it returns up to 20 rows whose
		// logtime is below 5000, newest first, so the oldest logtime seen can be passed as the
		// next time.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
				+ " where "+LOGTIME+" < "+time
				+ " order by "+LOGTIME+" desc limit ?", new String[]{""+count});
		
		while(cursor.moveToNext()){
			Affiche affiche = convertCursorToAffiche(cursor);
			itemList.add(new AfficheChatManagerItem(affiche));
		}
		cursor.close();
		return itemList;
	}
	
	/**
	 * 通过键值搜索
	 */
	public List<ChatManagerItem> getAllAfficheByTypeAndKey(String key){
		
		// Each column is qualified with the affiche table and aliased back to its bare name, so
		// convertCursorToAffiche2 finds it by the usual constant despite the join with the person
		// table.
		String projection = TABLE_NAME+"."+ID + " " + ID
	            + ", " + TABLE_NAME+"."+AFFICHEID + " " + AFFICHEID
	            + ", " + TABLE_NAME+"."+TITLE + " " + TITLE
	            + ", " + TABLE_NAME+"."+SENDER + " " + SENDER
	            + ", " + TABLE_NAME+"."+LOGTIME+" "+LOGTIME
	            + ", " + TABLE_NAME+"."+SUBJECT+" "+SUBJECT;
		
		// A row matches when its title contains the key, or when its sender equals a person id
		// whose name contains the key; '/' is declared as the escape character for both patterns.
		String whereClause = "(" + TITLE.toLowerCase()
		+ " like ? escape '/' ) or ((" + SENDER + " = " + PersonDB.PERSON_ID
		+ ") and (" + PersonDB.NAME.toLowerCase()
		+ " like ? escape '/' ))";
	
		// Sorts ascending, so search results come oldest first, unlike the other list queries
		// here.
		String orderBy = TABLE_NAME+"."+LOGTIME;
		// distinct is needed because of the join. Without it, a row matched by title would
		// appear once for every person row that matches its sender.
		String sql = "select distinct "+projection+" from " +TABLE_NAME+ " left join " + PersonDB.TABLE_NAME
		+ " on " + SENDER + " = " + PersonDB.PERSON_ID + " where "
		+ whereClause + " order by " + orderBy;
		
		// Both placeholders get the same pattern; key "Ab" becomes "%ab%", matching anywhere in
		// the text.
		String[] whereArgs = new String[] { "%" + key.toLowerCase() + "%",
				"%" + key.toLowerCase() + "%" };
		
		Cursor cursor = db.rawQuery(sql, whereArgs);
		
		List<ChatManagerItem> chatItemList = new ArrayList<ChatManagerItem>(cursor.getCount());
		System.out.println("start time:"+System.currentTimeMillis());
		while (cursor.moveToNext()) {
			Affiche affiche = convertCursorToAffiche2(cursor);
			chatItemList.add(new AfficheChatManagerItem(affiche));
		}
		System.out.println("end time:"+System.currentTimeMillis());
		cursor.close();
		return chatItemList;
	}
	
	public void setReceiptedByAfficheIds(List<Long> afficheIds){
		for(Long affid : afficheIds){
			setReceiptedByAfficheId(affid);
		}
	}
	
	public void setReadByAfficheIds(List<Long> afficheIds){
		for(Long affid : afficheIds){
			setReadByAfficheId(affid);
		}
	}
	
	public void setReadByAfficheId(long afficheId){
		db.execSQL("update " + TABLE_NAME + " set " + ISREAD + " = 1 where " + AFFICHEID + "=?",
				new String[] { afficheId + "" });
	}
	public void setReceiptedByAfficheId(long afficheId){
		// A row whose receiptState is 1 keeps it; any other value becomes 2.
		db.execSQL("update " + TABLE_NAME + " set " + RECEIPTSTATE + " = 2 where " + AFFICHEID + "=? and "+RECEIPTSTATE+"!=1",
				new String[] { afficheId + "" });
	}
	
	public int getAfficheUnreadNum(long afficheId) {
		
		// Counts unread rows whose afficheid is greater than the argument; passing 0 counts every
		// unread row with a positive afficheid.
		String sql = "select count(*) from " + TABLE_NAME + " where " + ISREAD  + " = 0 "
		+ " and " + AFFICHEID+ " > "+afficheId;
		Cursor cursor = db.rawQuery(sql, null);
		
		int unreadNum = 0;
		// count(*) always yields exactly one row, so the loop body runs once.
		while (cursor.moveToNext())
			unreadNum = cursor.getInt(0);

		cursor.close();

		return unreadNum;
	}

	public void deleteAllAfficheByState(){
		// Marks every row hidden and read instead of deleting it, which drops them from
		// getAfficheCursor, getLastAffiche and getLastAfficheId but not from getLastAfficheLists
		// or the logtime queries.
		db.execSQL("update " + TABLE_NAME + " set " + STATE + " = 1, "+ ISREAD + " = 1");
	}
	
	public void deleteAllAffiche(){
		try{
			db.execSQL("delete from "+TABLE_NAME);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public List<Long> getAfficheIDTimeBefore(long time){
		// Collects local _id values, not afficheid values, for rows whose logtime is before the
		// given time.
		List<Long> afficheIdList = new ArrayList<Long>();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "+LOGTIME+" < "+time, null);
		while(cursor.moveToNext()){
			afficheIdList.add(cursor.getLong(cursor.getColumnIndex(ID)));
		}
		cursor.close();
		return afficheIdList;
	}
	
	
	public void deleteAfficheTimeBefore(long time){
		db.execSQL("delete from "+TABLE_NAME + " where "+LOGTIME+" < "+time);
	}
	
	public void deleteByAfficheId(long afficheId){
		db.execSQL("delete from "+TABLE_NAME + " where "+ AFFICHEID + "=" + afficheId);
	}
	
	public void deleteByAfficheIds(List<Long> afficheIds){
		for(Long afficheId : afficheIds){
			deleteByAfficheId(afficheId);
		}
	}
	
	public static String getCreateSQL() {
		// _id declared as integer primary key is the SQLite rowid that insert returns; the long
		// and short type names give numeric affinity and varchar gives text affinity.
		String sql = "create table if not exists " + TABLE_NAME + "(" 
				+ ID + " integer primary key," 
				+ AFFICHEID + " long,"
				+ SENDER + " long,"
				+ RECEIVER + " varchar,"
				+ LOGTIME + " long,"
				+ RECEIPTSTATE + " short,"
				+ TITLE + " varchar,"
				+ SUBJECT + " varchar,"
				+ ATTACHMENTCOUNT + " long,"
				+ STATE + " short,"
				+ ISREAD + " short" 
				+ ");";

		return sql;
	}

	public static String getDestroySQL() {
		String sql = "drop table if exists " + TABLE_NAME + ";";
		return sql;
	}
	
	
	
}
