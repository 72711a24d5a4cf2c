/*
 * Keeps mail domains in a SQLite table named domain. Finds, updates and deletes use name as the
 * lookup key, while SQLite generates id. Rows map to Domain objects through convertDomainToCV and
 * convertCursorToDomain, and the write side leaves id out. updateDomainList applies a whole sync
 * in one transaction: it removes, updates and inserts domains, and for removed and inserted ones
 * it also calls the matching per-domain method on a PersonDB.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.entity.Domain;

import java.util.ArrayList;
import java.util.List;

public class DomainDB extends AbstractDb {


    public static String        ID          = "id";
    public static String        GID        = "gid";
    public static String        NAME        = "name";
    public static String        SHOW_NAME        = "showname";
    public static String        UPDATE_TIME = "updatetime";

    public static String        TABLE_NAME  = "domain";

    public DomainDB() {
        super();
    }

    /**
     * 获取所有域的信息
     */
    public List<Domain> findAllDomain(){
        // Returns all rows; an empty table yields an empty list.
        String sql = "select * from " + TABLE_NAME;
        Cursor cursor = db.rawQuery(sql, null);
        List<Domain> result = new ArrayList<Domain>();
        while (cursor.moveToNext()) {
            Domain domain = convertCursorToDomain(cursor);
            result.add(domain);
        }
        cursor.close();
        return result;
    }

    /**
     * 根据域名获得单个域的信息
     */
    public Domain findDomainById(String id) {
        // The parameter is matched against the name column, not id; when several rows share the
        // name only the first is returned, and null when none match.
        String sql = "select * from " + TABLE_NAME
                + " where " + NAME + " = ?";
        String[] params = { id };
        Domain domain = null;

        Cursor cursor = db.rawQuery(sql, params);
        if (cursor != null && cursor.moveToFirst()) {
            domain = convertCursorToDomain(cursor);
        }
        cursor.close();
        return domain;
    }

    /**
     * 增加域信息
     */
    public void insertDepartment(Domain domain) {
        ContentValues values = convertDomainToCV(domain);
        // SQLite generates the id, which is copied back into the Domain; it is -1 if the insert
        // fails.
        long groupId = db.insert(TABLE_NAME, null, values);
        domain.id = groupId;
    }

    /**
     * 更新域信息
     */
    public int updateDomain(Domain domain) {
        ContentValues values = convertDomainToCV(domain);
        // Rows are matched by the domain's current name, so a Domain whose name differs from the
        // stored one updates nothing and 0 is returned.
        String WHERE_CONDITION = NAME + " = ?";
        String[] params = { domain.name + "" };
        return db.update(TABLE_NAME, values, WHERE_CONDITION, params);
    }

    public int deleteDomainGroupById(String name) {
        // Deletes every row with this name and returns how many were removed.
        return db.delete(TABLE_NAME, NAME +" = ?", new String[] { name });
    }

    /******************** 转换方法 *********************/
    protected ContentValues convertDomainToCV(Domain domain) {
        // id is left out, so inserts get a fresh one and updates keep the stored one.
        ContentValues values = new ContentValues();
        values.put(GID, domain.gid);
        values.put(NAME, domain.name);
        values.put(SHOW_NAME, domain.showName);
        values.put(UPDATE_TIME, domain.updateTime);
        return values;
    }

    protected Domain convertCursorToDomain(Cursor cursor) {
        Domain domain = new Domain();
        domain.id = cursor.getLong(cursor.getColumnIndex(ID));
        domain.gid = cursor.getLong(cursor.getColumnIndex(GID));
        domain.name = cursor.getString(cursor.getColumnIndex(NAME));
        domain.showName = cursor.getString(cursor.getColumnIndex(SHOW_NAME));
        domain.updateTime = cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
        return domain;
    }

    public static String getCreateSQL() {
        return "create table if not exists " + TABLE_NAME
                + "(" + ID + " integer primary key," + GID + " long,"+ NAME
                + " varchar,"+ SHOW_NAME + " varchar," + UPDATE_TIME + " long" + ");";
    }

    public static String getDestroySQL() {
        return "drop table if exists " + TABLE_NAME + ";";
    }

    /**
     * The order is deletes, then updates, then inserts. Any exception is printed, and
     * endTransaction then rolls back because setTransactionSuccessful was not reached; the caller
     * is not told.
     */
    public void updateDomainList(List<Domain> deleteAdmainGrouplist, List<Domain> updateAdmainGrouplist, List<Domain> insertAdmainGrouplist) {
        try {
            db.beginTransaction();
            // One PersonDB instance serves both loops below: each removed domain name goes to
            // updatePersonDeletedByDomainname, and each inserted one to
            // updatePersonRecoverByDomainname.
            PersonDB personDB = new PersonDB();
            for (Domain dg : deleteAdmainGrouplist) {
                this.deleteDomainGroupById(dg.name);
                personDB.updatePersonDeletedByDomainname(dg.name);
            }

            for (Domain dg : updateAdmainGrouplist) {
                this.updateDomain(dg);
            }

            for (Domain dg : insertAdmainGrouplist) {
                this.insertDepartment(dg);
                personDB.updatePersonRecoverByDomainname(dg.name);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
