/*
 * Keeps one chat background string per scope in the chatbg table. A scope is a creator with a
 * type, a creator with a chat id and type, or a group id with a type. Each set method first looks
 * the scope up with the matching find method. It then either updates the background in place or
 * inserts a new row through insertBaseChat, setting the key columns that scope does not use to 0.
 * Find methods return the first matching row, or null when there is none.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.entity.ChatBgData;
import com.ixvitro.bossmailQNew.util.StringUtil;

public class ChatBgDB extends AbstractDb{

	protected static String CHAT_ID = "chatid" ;
	protected static String GID = "gid" ;
	protected static String CREATE_ID = "createid" ;
	protected static String ID = "id" ;
	protected static String TYPE = "type" ;
	protected static String CHAT_BG = "chatbg" ;

	protected static String TABLE_NAME = "chatbg" ;

	public static String[] ALL_COLUMNS = new String[]{ID, GID, CREATE_ID, CHAT_ID, TYPE, CHAT_BG};

	/**
	 * 根据用户发送人获取信息
	 *
	 * @param createId
	 * @return
	 */
	public ChatBgData findSingleChatByCreateId(long createId, short type) {
		ChatBgData cb = null;
		// Matches only on createid and type, so a row saved by setMuliChatBgById for the same
		// creator and type can also be returned here.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ CREATE_ID + "=?" + " and " + TYPE + " =?", new String[]{
				createId + "", type + ""
		});
		if (cursor != null && cursor.moveToFirst()) {
			cb = convertCursorToChatBgData(cursor);
		}
		cursor.close();
		return cb;
	}

	/**
	 * 根据用户发送人,会话ID获取信息
	 *
	 * @param createId
	 * @param chatId
	 * @return
	 */
	public ChatBgData findMuliChatByCreateId(long createId, long chatId, short type) {
		ChatBgData cb = null;
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + CREATE_ID + "=? "
				+ " and " + CHAT_ID + "=? "
				+ " and " + TYPE + "=? ", new String[]{
				createId + "", chatId + "",type+""
		});
		if (cursor != null && cursor.moveToFirst()) {
			cb = convertCursorToChatBgData(cursor);
		}
		cursor.close();
		return cb;
	}

	/**
	 *根据群id获取信息
	 *
	 * @param gid
	 * @return
	 */
	public ChatBgData findCustomChatByGid(long gid, short type) {
		ChatBgData cb = null;
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + GID + "=? "
				+ " and " + TYPE + "=? ", new String[]{
				gid + "", type+""
		});
		if (cursor != null && cursor.moveToFirst()) {
			cb = convertCursorToChatBgData(cursor);
		}
		cursor.close();
		return cb;
	}


	/**
	 * 设置所有聊天的背景
	 *
	 * @param chatBg
	 */
	public void setAllChatBg(String chatBg) {
		// Changes only rows that already exist and inserts nothing. The value passes through
		// StringUtil.changeChar before being placed inside single quotes.
		db.execSQL("update " + TABLE_NAME + " set " + CHAT_BG + " = '" + StringUtil.changeChar(chatBg) + "'");
	}

	/**
	 * 设置个人聊天背景
	 *
	 * @param chatBg
	 */
	public void setSingleChatBgById(String chatBg, long createId, short type) {
		ChatBgData single = findSingleChatByCreateId(createId, type);
		if (single != null) {
			db.execSQL("update " + TABLE_NAME + " set " + CHAT_BG + " = '" + StringUtil.changeChar(chatBg) + "'" + " where "
					+ CREATE_ID + " = " + createId + " and " + TYPE + " = " + type);
		} else {
			// No row exists yet for this creator and type, so one is inserted with gid and chatId
			// set to 0.
			insertBaseChat(chatBg, 0, createId, 0,type);
		}
	}

	/**
	 * 设置群聊聊天背景
	 *
	 * @param chatBg
	 */
	public void setMuliChatBgById(String chatBg, long createId, long chatId, short type) {
		ChatBgData muli = findMuliChatByCreateId(createId, chatId, type);
		if (muli != null) {
			db.execSQL("update " + TABLE_NAME + " set " + CHAT_BG + " = '" + StringUtil.changeChar(chatBg) + "'" + " where "
					+ CREATE_ID + " = " + createId + " and " + CHAT_ID + " = " + chatId
					+" and " + TYPE + " = " + type);
		} else {
			insertBaseChat(chatBg, 0, createId, chatId,type);
		}
	}

	/**
	 * 设置个人自定义聊天背景
	 *
	 * @param chatBg
	 */
	public void setCustomChatBgById(String chatBg, long gid, short type) {
		ChatBgData custom = findCustomChatByGid(gid, type);
		if (custom != null) {
			db.execSQL("update " + TABLE_NAME + " set " + CHAT_BG + " = '" + StringUtil.changeChar(chatBg) + "'" + " where "
					+ GID + " = " + gid + " and " + TYPE + " = "+ type);
		} else {
			// No row exists yet for this gid and type, so one is inserted with createId and chatId
			// set to 0.
			insertBaseChat(chatBg, gid, 0, 0,type);
		}
	}

	public long insertBaseChat(String chatBg, long gid, long createId, long chatId, short type) {
		ChatBgData cb = new ChatBgData();
		cb.chatBg = chatBg;
		cb.gid = gid;
		cb.createId = createId;
		cb.chatId = chatId;
		cb.type = type;
		ContentValues cv = convertChatBgDataToCV(cb);
		// id is left out of the values, so SQLite assigns the rowid, which is also stored in the
		// new object. A failed insert returns -1.
		cb.id = db.insert(TABLE_NAME, null, cv);
		return cb.id;
	}

	protected ContentValues convertChatBgDataToCV(ChatBgData cb) {
		ContentValues cv = new ContentValues();
		cv.put(CHAT_ID, cb.chatId);
		cv.put(GID, cb.gid);
		cv.put(CREATE_ID, cb.createId);
		cv.put(TYPE, cb.type);
		cv.put(CHAT_BG, cb.chatBg);
		return cv;
	}

	protected ChatBgData convertCursorToChatBgData(Cursor cursor) {
		ChatBgData cb = new ChatBgData();

		cb.chatId = cursor.getLong(cursor.getColumnIndex(CHAT_ID));
		cb.gid = cursor.getLong(cursor.getColumnIndex(GID));
		cb.createId = cursor.getLong(cursor.getColumnIndex(CREATE_ID));
		cb.id = cursor.getLong(cursor.getColumnIndex(ID));
		// type is read with getShort, matching the short that every caller passes.
		cb.type = cursor.getShort(cursor.getColumnIndex(TYPE));
		cb.chatBg = cursor.getString(cursor.getColumnIndex(CHAT_BG));
		return cb;
	}

	public static String getCreateSQL() {
		// SQLite ignores the size in integer(2) and gives type integer affinity.
		return "create table if not exists " + TABLE_NAME
				+ "(" + ID + " integer primary key,"
				+ GID + " long,"
				+ CREATE_ID + " long,"
				+ CHAT_ID + " long,"
				+ TYPE + " integer(2),"
				+ CHAT_BG + " varchar"
				+ ");";
	}

	public static String getDestroySQL() {
		return "drop table if exists " + TABLE_NAME
				+ ";";
	}
}
