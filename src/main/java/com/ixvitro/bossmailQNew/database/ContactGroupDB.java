/*
 * Persists contact groups in the contactgroup table, keyed by the id the caller supplies on
 * insert. Single-row insert, update and delete methods do the work. The list overloads loop over
 * them, and the update and delete overloads sum the affected-row counts. Rows convert to and from
 * ContactGroup through convertGroupToCV and convertCursorToGroup.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.entity.ContactGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ContactGroupDB extends AbstractDb {
	private static final Logger logger = Logger.getLogger("");
	
	protected static String ID = "_id";
	protected static String NAME = "name";
	protected static String ADDTIME = "addtime";
	protected static String UPDATETIME = "updatetime";
	protected static String ORDERID = "orderid";
	protected static String TYPE = "type" ;
	protected static String TABLE_NAME = "contactgroup";

	/**
	 * 根据组ID获取组信息
	 * @param group_id
	 * @return
	 */
	public ContactGroup findContactGroupById(long group_id){
		ContactGroup contactGroup = null;
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + ID+ "=?", new String[] { group_id+""});
		if(cursor!=null && cursor.moveToFirst()){
			contactGroup = convertCursorToGroup(cursor);
		}
		cursor.close();
		return contactGroup;
	}
	/**
	 * 获取分组列表
	 * @return
	 */
	public List<ContactGroup> findAllContactGroup(){
		List<ContactGroup> result = new ArrayList<ContactGroup>();
		// No ordering is requested, so rows come back in whatever order SQLite returns them.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME,new String[]{});
		while(cursor.moveToNext()){
			ContactGroup info = convertCursorToGroup(cursor);
			result.add(info);
		}
		cursor.close();
		return result;
	}
	/**
	 * 批量添加分组
	 * @param contactGroups
	 */
	public void insertContactGroups(List<ContactGroup> contactGroups){
		for(ContactGroup group : contactGroups){
			insertContactGroup(group);
		}
	}
	/**
	 * 获取分组最大更新时间
	 * @return
	 */
	public long getMaxtime(){
		long max_time = 0;
		// Returns the highest updatetime among stored groups. The max aggregate always yields one
		// row.
		Cursor cursor = db.rawQuery("select max("+UPDATETIME+") from " + TABLE_NAME,null);
		if(cursor!=null && cursor.moveToFirst()){
			max_time = cursor.getLong(0);
		}
		cursor.close();
		return max_time;
	}

	/**
	 * 更新分组
	 * @param group
	 * @return
	 */
	public int updateContactGroupById(ContactGroup group){
		logger.warn("update:"+group);
		ContentValues cv = convertGroupToCV(group);
		// The id only selects the row, since convertGroupToCV leaves it out. Name, both times and
		// type are overwritten.
		int result = db.update(TABLE_NAME, cv, ID+"=?", new String[]{group.id+""});
		return result;
	}
	/**
	 * 插入分组
	 * @param group
	 */
	public void insertContactGroup(ContactGroup group){
		logger.warn("insert:"+group);
		// type is 1 only when the name equals the literal exactly, and 0 otherwise; a null name
		// throws NullPointerException. updateContactGroupById does not recompute type and writes
		// whatever value the object holds.
		group.type = (group.name.equals("我的联系人")?1:0);
		ContentValues cv = convertGroupToCV(group);
		// The caller's id is kept as the primary key. If a row with that id already exists, the
		// insert fails and group.id becomes -1.
		cv.put(ID, group.id);
		group.id = db.insert(TABLE_NAME, null, cv);
	}
	/**
	 * 批量更新分组
	 * @param groups
	 */
	public int updateContactGroups(List<ContactGroup> groups){
		int count = 0;
		for(ContactGroup group : groups){
			count += updateContactGroupById(group);
		}
		return count;
	}
	/**
	 * 按ID删除分组
	 */
	public int deleteContactGroupById(long group_id){
		logger.info("delete:"+group_id);
		int result = db.delete(TABLE_NAME, ID+"=?", new String[]{group_id+""});
		return result;
	}
	/**
	 * 按ID批量删除分组
	 * @param group_ids
	 * @return
	 */
	public int deleteContactGroupById(List<Long> group_ids){
		int count = 0;
		for(Long id : group_ids){
			count += deleteContactGroupById(id);
		}
		return count;
	}
	/**
	 * orderid is neither written here nor read back in convertCursorToGroup.
	 */
	protected ContentValues convertGroupToCV( ContactGroup group ) {
		ContentValues cv = new ContentValues();
		cv.put(NAME, group.name);
		cv.put(ADDTIME, group.addtime);
		cv.put(UPDATETIME, group.updatetime);
		cv.put(TYPE, group.type);
		return cv;
	}
	protected ContactGroup convertCursorToGroup( Cursor cursor ) {
		ContactGroup group = new ContactGroup();
		
		group.id = cursor.getLong(cursor.getColumnIndex(ID));
		group.name = cursor.getString(cursor.getColumnIndex(NAME));
		group.addtime = cursor.getLong(cursor.getColumnIndex(ADDTIME));
		group.updatetime = cursor.getLong(cursor.getColumnIndex(UPDATETIME));
		group.type = cursor.getInt(cursor.getColumnIndex(TYPE));
		return group;
	}
	public static String getCreateSQL() {
		return "create table if not exists " + TABLE_NAME
				+ "(" + ID + " integer primary key,"
				+ NAME + " varchar,"
				+ ADDTIME + " long,"
				+ UPDATETIME + " long,"
				+ ORDERID + " long,"
				+ TYPE + " integer"
				+ ");";
	}
	public static String getDestroySQL(){
		return "drop table if exists "+TABLE_NAME
				+";";
	}
}
