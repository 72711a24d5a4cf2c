/*
 * Keeps one record per chat media file in a SQLite table named filetranslation, tied to a chat by
 * chat_id and basechatid. Each record holds the name, file and thumbnail paths, size, type, server
 * and download flags, read state and image rotation. Records are written through
 * convertFileTranslationToCV and read through convertCursorToFileTranslation; SQLite generates id
 * on insert, and updates use it as the key. The flag and rotation setters each change one column
 * by id, and deletions go by chat id or base chat id, either singly or over a list.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.List;

public class FileTranslationDB extends AbstractDb {
	protected static String	ID	= "id";
	private static String	CHATID	= "chat_id";	
	private static String	NAME		= "name";
	private static String	FilePATH		= "filepath";
	protected static String	THUMB_FILEPATH		= "thumb_filepath";
	private static String	SIZE		= "size";
	private static String	BASECHAT_ID	= "basechatid";
	private static String	FILEID		= "file_id";
	private static String	TYPE		= "type";
	private static String	FILELEN		= "filelen";
	protected static String	IS_ON_SERVER		= "is_on_server";
	private static String	ISREAD		= "isread";
	protected static String IS_DOWNLOADED = "is_downloaded";
	/**图片旋转角度*/
	protected static String ROTATION = "rotation";
	protected static String	TABLE_NAME	= "filetranslation";

	/** 根据文件名获取多媒体文件 */
	public FileTranslation findFileTranslationByName(String name) {
		// Only the first row with this name is returned, and null when there is none.
		String sql = "select * from " + TABLE_NAME + " where " + NAME + "=?";
		String[] params = { name };
		FileTranslation filetrl = null;
		Cursor cursor = db.rawQuery(sql, params);
		if (cursor != null && cursor.moveToFirst()) {
			filetrl = convertCursorToFileTranslation(cursor);
		}
		cursor.close();
		return filetrl;
	}
	
	/** 根据文件id获取多媒体文件 */
	public FileTranslation findFileTranslationById(long id) {
		String sql = "select * from " + TABLE_NAME + " where " + ID + "=?";
		String[] params = { id + "" };
		FileTranslation filetrl = null;
		Cursor cursor = db.rawQuery(sql, params);
		if (cursor != null && cursor.moveToFirst()) {
			filetrl = convertCursorToFileTranslation(cursor);
		}
		cursor.close();
		return filetrl;
	}	

	/** 根据ChatId获取多媒体文件 */
	public FileTranslation findFileTranslationByChatId(long chatId) {
		// The numeric chat id is concatenated into the SQL; only the first matching row comes
		// back, while deleteFileTranslationByChatId removes all of them.
		String sql = "select * from " + TABLE_NAME + " where " + CHATID + " = " + chatId;
		FileTranslation filetrl = null;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			filetrl = convertCursorToFileTranslation(cursor);
		}
		cursor.close();
		return filetrl;
	}	
	
	/** 添加多媒体记录 */
	public void insert(FileTranslation filetrl) {		
		ZzyUtil.printMessage("start save FileTranslation..." + filetrl);
		ContentValues values = convertFileTranslationToCV(filetrl);
		// The generated row id becomes the record's id, or -1 if the insert failed.
		long baseChatId = db.insert(TABLE_NAME, null, values);
		filetrl.id = baseChatId;
		ZzyUtil.printMessage("end save filetranslation...");
	}
	
	/** 更新文件 */
	public int updateFileTranslation(FileTranslation filetrl) {
		// Every column except id is rewritten with whatever filetrl currently holds; returns the
		// number of rows changed.
		ContentValues values = convertFileTranslationToCV(filetrl);
		String WHERE_CONDITION = ID + "=?";
		String[] params = { filetrl.id + "" };
		return db.update(TABLE_NAME, values, WHERE_CONDITION, params);
	}
	
	/**设置文件是否已下载*/
	public void setIsDownById(long id,boolean isDown) {
		// Stored as 1 or 0, which convertCursorToFileTranslation reads back as true only for 1.
		int dowmn = (short) (isDown? 1 : 0);
		String sql = "update " + TABLE_NAME+" set "+IS_DOWNLOADED+" = "+dowmn+" where "+ID+" = "+id;
		db.execSQL(sql);
	}

	/**设置文件是否存在服务器*/
	public void setIsOnServerById(long id,boolean isOnServer) {
		int onServer = (short) (isOnServer? 1 : 0);
		String sql = "update " + TABLE_NAME+" set "+IS_ON_SERVER+" = "+onServer+" where "+ID+" = "+id;
		db.execSQL(sql);
	}
	
	/** 修改图片旋转角度*/
	public void changeRotationById(long id, int rotation) {
		// The rotation is written as given; no range is enforced here.
		String sql = "update "+TABLE_NAME+" set "+ROTATION+" = "+rotation+" where "+ID+" = "+id;
		db.execSQL(sql);
	}	
	
	/** 根据ChatId删除多媒体文件 */
	public int deleteFileTranslationByChatId(long baseChatId) {
		// Matches chat_id, unlike deleteFileTranslationByBaseChatId, which matches basechatid;
		// returns the number of rows removed.
		return db.delete(TABLE_NAME, CHATID + "=?", new String[] { baseChatId + "" });
	}
	
	/**通过聊天记录ID列表删除多媒体文件*/
	public void deleteFileTranslationByChatIds(List<Long> baseChatIds) {
		// Each id is deleted with its own statement, with no transaction opened here.
		for (long baseChatId : baseChatIds) {
			deleteFileTranslationByChatId(baseChatId);
		}
	}

	/** 获取多媒体文件最大文件ID */
	public long getMaxId() {
		long result = 0;
		// Takes the largest file_id, not the largest row id; the result stays 0 when no row is
		// read.
		String sql = "select max(" + FILEID + ") from " + TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			result = cursor.getLong(0);
		}
		cursor.close();
		return result;
	}

	/** 根据BaseChatId删除 */
	public int deleteFileTranslationByBaseChatId(long baseChatId) {
		return db.delete(TABLE_NAME, BASECHAT_ID + "=?", new String[] { baseChatId + "" });
	}

	//根据BaseChatId列表删除对应的文件记录
	public void deleteFileTranslationByIds(List<Long> baseChatIds) {
		for (long baseChatId : baseChatIds) {
			deleteFileTranslationByBaseChatId(baseChatId);
		}
	}
	
	//清空
	public void deleteAllRecord(){
		// Removes every record but keeps the table.
		String sql = "delete from "+TABLE_NAME;
		db.execSQL(sql);
	}
	
	/** 转换方法 */
	public ContentValues convertFileTranslationToCV(FileTranslation filetrl) {
		ContentValues values = new ContentValues();
		// id is not put, so inserts get a generated key and updates keep the stored one.
		values.put(NAME, filetrl.name);
		values.put(FilePATH, filetrl.filePath);
		values.put(TYPE, filetrl.type);
		values.put(SIZE, filetrl.size);
		values.put(CHATID, filetrl.chatId);
		values.put(FILEID, filetrl.fileid);
		values.put(BASECHAT_ID, filetrl.baseChatId);
		values.put(FILELEN, filetrl.filelen);
		values.put(IS_ON_SERVER, filetrl.isOnServer);
		values.put(IS_DOWNLOADED,filetrl.isDonwloaded);
		values.put(ISREAD, filetrl.isread);
		values.put(THUMB_FILEPATH, filetrl.thumbFilePath);
		values.put(ROTATION, filetrl.rotation);
		return values;
	}

	public FileTranslation convertCursorToFileTranslation(Cursor cursor) {
		FileTranslation filetrl = new FileTranslation();
		filetrl.id = cursor.getLong(cursor.getColumnIndex(ID));
		filetrl.name = cursor.getString(cursor.getColumnIndex(NAME));
		filetrl.filePath = cursor.getString(cursor.getColumnIndex(FilePATH));
		filetrl.type = cursor.getString(cursor.getColumnIndex(TYPE));
		filetrl.size = cursor.getLong(cursor.getColumnIndex(SIZE));
		filetrl.chatId = cursor.getLong(cursor.getColumnIndex(CHATID));
		filetrl.fileid = cursor.getLong(cursor.getColumnIndex(FILEID));
		filetrl.baseChatId = cursor.getLong(cursor.getColumnIndex(BASECHAT_ID));
		filetrl.filelen = cursor.getLong(cursor.getColumnIndex(FILELEN));
		// Flags are true only when the stored value is exactly 1.
		filetrl.isOnServer = (cursor.getShort(cursor.getColumnIndex(IS_ON_SERVER)) == 1);
		filetrl.isread = (cursor.getShort(cursor.getColumnIndex(ISREAD)) == 1);
    	filetrl.isDonwloaded = (cursor.getShort(cursor.getColumnIndex(IS_DOWNLOADED)) == 1);
    	filetrl.thumbFilePath = cursor.getString(cursor.getColumnIndex(THUMB_FILEPATH));
    	filetrl.rotation = cursor.getInt(cursor.getColumnIndex(ROTATION));
		return filetrl;
	}

	public static String getCreateSQL() {
		// id is an integer primary key, so it aliases the rowid that insert returns.
		return "create table if not exists " + TABLE_NAME
				+ "(" + ID + " integer primary key," + NAME
				+ " varchar," + FilePATH + " varchar," + 
				THUMB_FILEPATH + " varchar," +	TYPE + " varchar,"
				+ CHATID + " long," + FILEID + " long," 
				 + SIZE + " integer," + BASECHAT_ID + " integer,"
				 + FILELEN + " integer," + IS_ON_SERVER + " integer,"
				 + ISREAD + " integer," + IS_DOWNLOADED + " integer,"
				 + ROTATION + " integer"
				 + ");";
	}

	public static String getDestroySQL() {
		return "drop table if exists " + TABLE_NAME + ";";
	}
}
