/*
 * Stores one contact-detail row per person in a SQLite table keyed by personid, using the db
 * handle inherited from AbstractDb. Reads run rawQuery and map the row with
 * convertCursorToContackInfo. Writes build ContentValues with convertBaseChatToCV, which leaves
 * out the key: inserts add it, and updates and deletes match on it in the where clause.
 * getCreateSQL must have been run on the database before any query or write here.
 * updateContactInfoList batches updates and inserts in one transaction.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.entity.ContactInfo;

import java.util.List;
import java.util.Set;

/**
 * 联系人信息
 *
 */
public class ContactInfoDB extends AbstractDb {
	
	/**
	 * Column names shared by the queries, both converters and getCreateSQL; a renamed column has
	 * to change in all of them together.
	 */
	protected static String TABLE_NAME = "contackinfo";
    protected static String ADDRESS = "address";
	protected static String POST = "post";
	protected static String SEX = "sex";
	protected static String EMAIL = "email";
	protected static String COUNTRY = "country";
	protected static String PROVICE = "provice";
	protected static String CITY = "city";
	protected static String DESP = "desp";
    protected static String PERSON_ID = "personid";
	
	/**
	 * 获取该人员的信息
	 * @param personId
	 * @return
	 */
	public ContactInfo findContackInfoByPersonId(long personId) {
		// personid is the primary key, so at most one row matches; if moveToFirst finds none,
		// result stays null.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + PERSON_ID + "=?", 
				new String[]{""+personId});
		ContactInfo result = null;
		if (cursor != null && cursor.moveToFirst()) {
			result = convertCursorToContackInfo(cursor);
		}
		cursor.close();
		return result;
	}
	
	public boolean isExistContackInfoByPersonId(long personId){
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + PERSON_ID + "=?", 
				new String[]{""+personId});
		boolean result = false;
		// Only the row count matters here: any count above 0 means the person already has a row.
		if (cursor != null && cursor.getCount()>0) {
			result = true;
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 保存该人员的信息
	 * @param ci
	 */
	public void insertContackInfo(ContactInfo ci){
		ContentValues cv = convertBaseChatToCV(ci);
        cv.put(PERSON_ID, ci.personId);
        // Because personid is declared integer primary key, SQLite uses it as the rowid. insert
        // returns that same id, or -1 if the insert fails, and that value overwrites ci.personId.
        ci.personId = db.insert(TABLE_NAME, null, cv);
	}
	
	/**
	 * 更新该人员的信息
	 * @param ci
	 * @return
	 */
	public int updateContackInfoById(ContactInfo ci){
		ContentValues cv = convertBaseChatToCV(ci);
		// Returns the number of rows changed: 1 when the person's row exists and 0 when it does
		// not. The key is not in cv, so personid itself is never rewritten.
		return db.update(TABLE_NAME, cv, PERSON_ID + "=?", new String[] { "" + ci.personId });
	}
	
	/**
	 * 删除该人员的信息
	 * @param personId
	 * @return
	 */
	public int deleteContackInfoById(long personId){
		return db.delete(TABLE_NAME, PERSON_ID + "=?", new String[] {"" + personId});
	}
	
	protected ContentValues convertBaseChatToCV(ContactInfo ci) {
		ContentValues cv = new ContentValues();
		cv.put(ADDRESS, ci.address);
		cv.put(CITY, ci.city);
		cv.put(COUNTRY, ci.country);
		cv.put(DESP, ci.desp);
		cv.put(EMAIL, ci.email);
		cv.put(POST, ci.post);
		cv.put(PROVICE, ci.provice);
		cv.put(SEX, ci.sex);
		return cv;
	}
	
	/**
	 * Columns are looked up by name because the queries use select *. sex is stored in an integer
	 * column and read back as a short.
	 */
	protected ContactInfo convertCursorToContackInfo(Cursor cursor) {
		ContactInfo bc = new ContactInfo();
		bc.address = cursor.getString(cursor.getColumnIndex(ADDRESS));
		bc.city = cursor.getString(cursor.getColumnIndex(CITY));
		bc.country = cursor.getString(cursor.getColumnIndex(COUNTRY));
		bc.desp = cursor.getString(cursor.getColumnIndex(DESP));
		bc.email = cursor.getString(cursor.getColumnIndex(EMAIL));
		bc.personId = cursor.getLong(cursor.getColumnIndex(PERSON_ID));
		bc.post = cursor.getString(cursor.getColumnIndex(POST));
		bc.provice = cursor.getString(cursor.getColumnIndex(PROVICE));
		bc.sex = cursor.getShort(cursor.getColumnIndex(SEX));
		return bc;
	}
	
	public static String getCreateSQL() {
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append(TABLE_NAME).append("(")
		.append(PERSON_ID).append(" integer primary key,")
		.append(ADDRESS).append(" varchar,")
		.append(POST).append(" varchar,")
		.append(SEX).append(" integer,")
		.append(EMAIL).append(" varchar,")
		.append(COUNTRY).append(" varchar,")
		.append(PROVICE).append(" varchar,")
		.append(CITY).append(" varchar,")
		.append(DESP).append(" varchar)")
        .append(";");
		return sb.toString();
	}
	
	public static String getDestroySQL() {
		StringBuilder sb = new StringBuilder();
		sb.append("drop table if exists ").append(TABLE_NAME).append(";");
		return sb.toString();
	}

    //增量更新联系人列表
    public void updateContactInfoList(List<ContactInfo> relUpdate, Set<ContactInfo> createList){
        // setTransactionSuccessful must come before endTransaction for the whole batch to commit;
        // otherwise endTransaction rolls back every update and insert in it.
        db.beginTransaction();
        for (ContactInfo contactInfo : relUpdate){
            updateContackInfoById(contactInfo);
        }
        for (ContactInfo contactInfo : createList){
            insertContackInfo(contactInfo);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
