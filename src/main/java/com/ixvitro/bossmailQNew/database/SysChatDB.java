package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SystemChat;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row is a system message linked to a base chat row through basechatid.
 */
public class SysChatDB extends AbstractDb {
	public static String TABLE_NAME = "syschat";
	public static String ID = "id";//主键ID
	public static String BASECHATID = "basechatid";//baseChat ID
	public static String STATE = "state";//是否为有效消息
	public static String STYLE = "style";//系统消息主题
	public static String CONTENT = "content";//系统消息内容
	public static String LOGTIME = "logtime";//消息时间
	public static String REV_SID = "rev_sid";
	public static String SEND_SID = "send_sid";

	private ContentValues convertSysChatToCV(SystemChat sysChat) {
		ContentValues cv = new ContentValues();
		cv.put(BASECHATID, sysChat.baseChatId);
		cv.put(REV_SID, sysChat.rev_sid);
		cv.put(SEND_SID, sysChat.send_sid);
		cv.put(STYLE, sysChat.style);
		cv.put(CONTENT, sysChat.content);
		cv.put(LOGTIME, sysChat.logTime);
		cv.put(STATE, (sysChat.state ? 1 : 0));
		return cv;
	}

	private SystemChat convertCursorToSysChat(Cursor cursor) {
		SystemChat sysChat = new SystemChat();
		sysChat.id = cursor.getLong(cursor.getColumnIndex(ID));
		sysChat.baseChatId = cursor.getLong(cursor.getColumnIndex(BASECHATID));
		sysChat.rev_sid = cursor.getLong(cursor.getColumnIndex(REV_SID));
		sysChat.send_sid = cursor.getLong(cursor.getColumnIndex(SEND_SID));
		sysChat.style = cursor.getString(cursor.getColumnIndex(STYLE));
		sysChat.content = cursor.getString(cursor.getColumnIndex(CONTENT));
		sysChat.logTime = cursor.getLong(cursor.getColumnIndex(LOGTIME));
		sysChat.state = cursor.getInt(cursor.getColumnIndex(STATE)) == 1;
		return sysChat;
	}

	/**
	 * Returns the first system message of this base chat, or null when it has none.
	 */
	public SystemChat getSysChatByBaseChatId(long baseChatId) {
		String sql = "select * from " + TABLE_NAME + " where " + BASECHATID + "=?";
		Cursor cursor = db.rawQuery(sql, new String[] { "" + baseChatId });
		SystemChat result = null;
		if (cursor != null && cursor.moveToFirst()) {
			result = convertCursorToSysChat(cursor);
		}
		cursor.close();
		return result;
	}

	/**
	 * The base chat insert and the system message insert run in one transaction. On an exception
	 * the transaction is rolled back and the id as it stood is returned.
	 */
	public long insertSysChat(BaseChat bc, SystemChat sysChat) {
		ZzyUtil.printMessage("start save SysChat..." + sysChat);
		long id = 0;
		BaseChatDB baseChatDB = new BaseChatDB();

		try {
			db.beginTransaction();
			long bcId = baseChatDB.insertBaseChat(bc);
			bc.id = bcId;

			sysChat.baseChatId = bcId;
			ContentValues cv = convertSysChatToCV(sysChat);
			id = db.insert(TABLE_NAME, null, cv);

			db.setTransactionSuccessful();
			return id;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		Log.e("database", "end save SysChat...");
		return id;
	}

	public void deleteAllSysChat() {
		try {
			db.execSQL("delete from " + TABLE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteSysCTimeBefore(long time) {
		db.delete(TABLE_NAME, LOGTIME + " < ?", new String[] { String.valueOf(time) });
	}

	/**
	 * One page of system messages, newest first by id: offset rows are skipped, count rows are
	 * returned.
	 */
	public List<SystemChat> findSysChat(int offset, int count) {
		List<SystemChat> sysChatList = new ArrayList<SystemChat>();
		String sql = "select * from " + TABLE_NAME + " order by " + ID + " desc limit ?,?";
		Cursor cursor = db.rawQuery(sql, new String[] { "" + offset, "" + count });
		while (cursor.moveToNext()) {
			sysChatList.add(convertCursorToSysChat(cursor));
		}
		cursor.close();
		return sysChatList;
	}

	/**
	 * Deletes the rows whose basechatid equals the argument.
	 */
	public void deleteSysChatById(long id) {
		try {
			db.delete(TABLE_NAME, BASECHATID + "=?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteSysChatByBaseChatIds(List<Long> baseIds) {
		for (Long baseChatId : baseIds) {
			db.delete(TABLE_NAME, BASECHATID + "=?", new String[] { String.valueOf(baseChatId) });
		}
	}

	public int getSysChatNum() {
		Cursor cursor = db.rawQuery("select count(*) from " + TABLE_NAME, null);
		int num = 0;
		while (cursor.moveToNext()) {
			num = cursor.getInt(0);
		}
		cursor.close();
		return num;
	}

	/**
	 * Marks the row with this primary key as not valid (state 0).
	 */
	public void updateFailureChat(long id) {
		ContentValues cv = new ContentValues();
		cv.put(STATE, 0);
		db.update(TABLE_NAME, cv, ID + "=?", new String[] { String.valueOf(id) });
	}

	public static String getCreateSQL() {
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
}
