/*
 * Keeps user-defined groups in a SQLite table keyed by sid. Each row holds a name, an order
 * position, a comma-separated member string, client and update times, and a chat id that is 0 when
 * the group has no chat. Queries use rawQuery and convertCursorToCustomGroup. Writes build
 * ContentValues with convertCustomGroupToCV, which omits sid: inserts add it, and updates and
 * deletes match on it. The list overloads call the single-row versions one by one and add up their
 * affected-row counts. getMaxtime returns the newest updatetime stored.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CustomGroupDB extends AbstractDb {
	
	private static final Logger logger = Logger
			.getLogger("");
	/**
	 * @Fields TABLE_NAME : 自定义分组对应的表名
	 */
	protected static String TABLE_NAME = "customgroup";
	
	/**
	 * Column names used by the queries, both converters and getCreateSQL; all of them must agree.
	 */
	protected static String SID = "sid";
	protected static String MEMBER = "member";
	protected static String NAME = "name";
	protected static String ORDER_ID = "orderid";
	protected static String CLIENTTIME = "clienttime";
	protected static String UPDATETIME = "updatetime";
    protected static String CHAT_ID = "chatid";
	
	public CustomGroup findCustomGroupById(long sId) {
		// sid is the primary key, so at most one row matches; if no group has this sid, the method
		// returns null.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + SID + "=?", 
				new String[]{""+sId});
		CustomGroup result = null;
		if (cursor != null && cursor.moveToFirst()) {
			result = convertCursorToCustomGroup(cursor);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 返回自定义分组列表，按orderid排序
	 * @return
	 */
	public List<CustomGroup> findAllCustomGroupOrdered(){
		List<CustomGroup> customGroupList = new ArrayList<CustomGroup>();
		// Rows come back sorted by orderid, ascending. The cursor starts before the first row, so
		// an empty table ends the loop at once and returns an empty list.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME  +  " order by " + ORDER_ID , new String[]{});
		while (cursor.moveToNext()) {
			CustomGroup customGroup = convertCursorToCustomGroup(cursor);
			//todo 统计逻辑简化
			if(customGroup.member != null && !customGroup.member.equals("")){
				// For example, the member string "1,2,3" splits into three pieces, which are
				// passed to StringUtil.getSplitStrArrayLen. A null or empty member skips this step
				// and leaves allCount at its default.
				customGroup.allCount = StringUtil.getSplitStrArrayLen(customGroup.member.split(","));
			}
			customGroupList.add(customGroup);
		}
		cursor.close();
		return customGroupList;
	}

    /**
     * 通过chatId获得自定义分组
     * @param chatId
     * @return
     */
    public CustomGroup findCustomSidByChatId(long chatId){
        // The schema does not make chatid unique, so several groups can match. Only the first row
        // the cursor returns is used.
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + CHAT_ID + "=?",
                new String[]{""+chatId});
        CustomGroup result = null;
        if (cursor != null && cursor.moveToFirst()) {
            result = convertCursorToCustomGroup(cursor);
        }
        cursor.close();
        return result;
    }
	
	/**
	 * 插入customGroup
	 */
	public void insertCustomGroup(CustomGroup customGroup){
        logger.warn("insert:" + customGroup);
		ContentValues cv = convertCustomGroupToCV(customGroup);
		cv.put(SID, customGroup.sId);
		// Because sid is declared integer primary key, it is the rowid. The value insert returns,
		// or -1 if the insert fails, replaces customGroup.sId.
		customGroup.sId = db.insert(TABLE_NAME, null, cv);
	}
	
	/**
	 * 插入customGroup列表
	 */
	public void insertCustomGroup(List<CustomGroup> customGroupList){
		// Each group is inserted on its own, with no surrounding transaction.
		for(CustomGroup customGroup : customGroupList){
			insertCustomGroup(customGroup);
		}
	}
	
	public long getMaxtime() {
        // max() over the column returns exactly one row; maxTime stays 0 when no row can be read.
        Cursor cursor = db.rawQuery("select max(" + UPDATETIME + ") from " + TABLE_NAME, null);
        long maxTime = 0;
        if (cursor != null && cursor.moveToFirst()) {
            maxTime = cursor.getLong(0);
        }
        cursor.close();
        return maxTime;
    }
	
	/**
	 * 更新customGroup
	 * @return
	 */
	public int updateCustomGroupById(CustomGroup customGroup){
        logger.warn("update:" + customGroup);
		ContentValues cv = convertCustomGroupToCV(customGroup);
		return db.update(TABLE_NAME, cv, SID + "=?", new String[] { "" + customGroup.sId });
	}

    /**
     * 把chatId等于该值的分组的chatId重置为0
     * @param chatId
     */
    public void resetCustomGroupChatId(long chatId){
        // For example, with chatId 42, every group whose chatid is 42 gets chatid 0, the value
        // this table uses for no chat.
        db.execSQL("update " + TABLE_NAME + " set " + CHAT_ID + "=0 where " + CHAT_ID + "=?", new String[] {"" + chatId});
    }

	/***
     * 更新子组chatId
     * @param sId
     * @param newChatId
     */
    public void updateCustomGroupChatId(long sId,long newChatId){
        db.execSQL("update " + TABLE_NAME + " set " + CHAT_ID + "=? where " + SID + "=?", new String[] {"" + sId, ""+newChatId});
    }
	
	/**
	 * 更新多条customGroup
	 * @return int affectedRows
	 */
	public int updateCustomGroupById(List<CustomGroup> customGroupList){
		int affectedRows = 0;
		for(CustomGroup customGroup : customGroupList){
			// Adds up the per-group results, so three groups of which two exist give 2.
			affectedRows += updateCustomGroupById(customGroup) ;
		}
		return affectedRows;
	}
	
	/**
	 * 通过id删除customGroup
	 * @return int affectedRows
	 */
	public int deleteCustomGroupById(long id){
        logger.info("delete:" + id);
		// Returns 0 when no group has this sid.
		return db.delete(TABLE_NAME, SID + "=?", new String[] { "" + id });
	}
	
	/**
	 * 多条删除customGroup
	 * @return int affectedRows
	 */
	public int deleteCustomGroupById(List<Long> idList){
		int affectedRows = 0;
		for(Long id : idList){
			// Each Long is unboxed to long for the call, so a null element throws a
			// NullPointerException.
			affectedRows += deleteCustomGroupById(id);
		}
		return affectedRows;
	}
	
	/**
	 * sid is left out so that an update never rewrites the key that its where clause matches on.
	 */
	protected ContentValues convertCustomGroupToCV(CustomGroup customGroup) {
		ContentValues cv = new ContentValues();
		cv.put(CLIENTTIME, customGroup.clientTime);
		cv.put(MEMBER, customGroup.member);
		cv.put(NAME, customGroup.name);
		cv.put(ORDER_ID, customGroup.orderId);
		cv.put(UPDATETIME, customGroup.updateTime);
        cv.put(CHAT_ID, customGroup.chatId);
		return cv;
	}
	
	protected CustomGroup convertCursorToCustomGroup(Cursor cursor) {
		CustomGroup customGroup = new CustomGroup();
		customGroup.member = cursor.getString(cursor.getColumnIndex(MEMBER));
		customGroup.name = cursor.getString(cursor.getColumnIndex(NAME));
		customGroup.orderId = cursor.getLong(cursor.getColumnIndex(ORDER_ID));
		customGroup.sId = cursor.getLong(cursor.getColumnIndex(SID));
		customGroup.clientTime = cursor.getLong(cursor.getColumnIndex(CLIENTTIME));
		customGroup.updateTime = cursor.getLong(cursor.getColumnIndex(UPDATETIME));
        customGroup.chatId = cursor.getLong(cursor.getColumnIndex(CHAT_ID));
		return customGroup;
	}
	/**
	 * @Title: getCreateSQL
	 * @Description 在sqlite中创建存储自定义分组信息的表
	 * @return String
	 */
	public static String getCreateSQL() {
		StringBuilder sb = new StringBuilder();
		// SQLite accepts "long" as a column type name. The stored numbers are read back with
		// getLong in convertCursorToCustomGroup.
		sb.append("create table if not exists ").append(TABLE_NAME).append("(")
		.append(SID).append(" integer primary key,")
		.append(CHAT_ID).append(" long,")
		.append(CLIENTTIME).append(" long,")
		.append(NAME).append(" varchar,")
		.append(MEMBER).append(" varchar,")
		.append(ORDER_ID).append(" long,")
		.append(UPDATETIME).append(" long")
		.append(");");
		return sb.toString();
	}
	
	/**
	 * @Title: getDestroySQL
	 * @Description 在sqlite中删除自定义分组表
	 * @return String
	 */
	public static String getDestroySQL() {
		StringBuilder sb = new StringBuilder();
		// "if exists" makes the drop succeed even when the table was never created.
		sb.append("drop table if exists ").append(TABLE_NAME).append(";");
		return sb.toString();
	}
}
