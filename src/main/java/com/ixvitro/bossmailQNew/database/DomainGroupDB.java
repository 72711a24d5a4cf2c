/*
 * Stores domain groups in a SQLite table keyed by gid, with lookup, insert, update and delete by
 * that key. Update times are kept as epoch milliseconds and turned back into Date objects on read.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.entity.DomainGroup;

import java.util.Date;

public class DomainGroupDB extends AbstractDb {

	public static String		GID			= "gid";
	public static String		NAME		= "name";
	public static String		REMARK		= "remark";
	public static String		UPDATE_TIME	= "updatetime";

	public static String		TABLE_NAME		= "domaingroup";

	public DomainGroupDB() {
		super();
	}

	/**
	 * Returns null when no row has this gid.
	 */
	public DomainGroup findDomainGroupById(long gId) {
		String sql = "select * from " + TABLE_NAME
				+ " where " + GID + "=?";
		String[] params = { gId + "" };
		DomainGroup dg = null;
		Cursor cursor = db.rawQuery(sql, params);
		if (cursor != null && cursor.moveToFirst()) {
			dg = convertCursorToDomainGroup(cursor);
		}
		cursor.close();
		return dg;
	}

	public void insertDepartment(DomainGroup dg) {
		ContentValues values = convertDomainGroupToCV(dg);
		// gid is not in the values, so SQLite assigns it and the new value is copied back into the
		// group; -1 means the insert failed.
		long groupId = db.insert(TABLE_NAME, null, values);
		dg.gId = groupId;
	}

	public int updateDepartmentById(DomainGroup dg) {
		ContentValues values = convertDomainGroupToCV(dg);
		String WHERE_CONDITION = GID + "=?";
		String[] params = { dg.gId + "" };
		// Returns the number of rows changed, 0 when the gid is absent.
		return db.update(TABLE_NAME, values, WHERE_CONDITION, params);
	}

	public int deleteDomainGroupById(long gId) {
		return db.delete(TABLE_NAME, GID + "=?", new String[] { gId + "" });
	}

	/******************** 转换方法 *********************/
	protected ContentValues convertDomainGroupToCV(DomainGroup dg) {
		ContentValues values = new ContentValues();
		values.put(NAME, dg.name);
		values.put(REMARK, dg.remark);
		// updateTime must be non-null; getTime stores it as milliseconds, so a Date at 1000 ms is
		// saved as 1000.
		values.put(UPDATE_TIME, dg.updateTime.getTime());
		return values;
	}

	protected DomainGroup convertCursorToDomainGroup(Cursor cursor) {
		DomainGroup domainGroup = new DomainGroup();
		domainGroup.gId = cursor.getLong(cursor.getColumnIndex(GID));
		domainGroup.name = cursor.getString(cursor.getColumnIndex(NAME));
		domainGroup.remark = cursor.getString(cursor.getColumnIndex(REMARK));
		// Rebuilds the Date from the stored milliseconds, the reverse of the write.
		domainGroup.updateTime = new Date(cursor.getLong(cursor.getColumnIndex(UPDATE_TIME)));
		return domainGroup;
	}

	public static String getCreateSQL() {
		return "create table if not exists " + TABLE_NAME
				+ "(" + GID + " integer primary key," + NAME
				+ " varchar," + REMARK + " varchar," + UPDATE_TIME + " long"
				+ ");";
	}

	public static String getDestroySQL() {
		return "drop table if exists " + TABLE_NAME + ";";
	}

}
