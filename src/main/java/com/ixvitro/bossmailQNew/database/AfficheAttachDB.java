/*
 * Maps affiche attachment records to and from rows of the afficheattach table and runs queries,
 * inserts, updates and deletes through the inherited db handle. Entities become ContentValues for
 * writes. Cursor rows become entities through a converter that caches column indexes in static
 * fields. Static helpers supply the table's create and drop statements.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.entity.AfficheAttach;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告附件表
 */
public class AfficheAttachDB extends AbstractDb {
    public static String TABLE_NAME = "afficheattach";
    public static String ID = "id";
    public static String AFFICHEID = "afficheid";
    public static String ATTACHMENTID = "attachmentid";
    public static String TYPE = "type";
    public static String SIZE = "size";
    public static String NAME = "name";
    public static String PATH = "path";
    public static String ISONSERVER = "isonserver";

    /**
     * These column indexes are static, so every instance shares them once the first cursor has
     * filled them in.
     */
    protected static int idPos;
    protected static int afficheidPos;
    protected static int attachmentidPos;
    protected static int typePos;
    protected static int sizePos;
    protected static int namePos;
    protected static int pathPos;
    protected static int isonserverPos;

    public AfficheAttachDB() {
    }

    /**
     * ID is left out, so an insert lets the integer primary key assign it and an update never
     * changes it.
     */
    public ContentValues convertAfficheAttachDBToCV(AfficheAttach afficheAttach) {
        ContentValues cv = new ContentValues();
        cv.put(AFFICHEID, afficheAttach.afficheId);
        cv.put(ATTACHMENTID, afficheAttach.attachmentId);
        cv.put(TYPE, afficheAttach.type);
        cv.put(SIZE, afficheAttach.size);
        cv.put(NAME, afficheAttach.name);
        cv.put(PATH, afficheAttach.path);
        cv.put(ISONSERVER, afficheAttach.isOnServer);
        return cv;
    }

    public AfficheAttach convertCursorToAfficheAttach(Cursor cur) {
        AfficheAttach afficheAttach = new AfficheAttach();
        // A zero isonserverPos marks the cache as empty. The indexes are looked up once and then
        // reused for later cursors, which matches the select * queries on this same table in this
        // class.
        if (isonserverPos == 0) {
            idPos = cur.getColumnIndex(ID);
            afficheidPos = cur.getColumnIndex(AFFICHEID);
            attachmentidPos = cur.getColumnIndex(ATTACHMENTID);
            typePos = cur.getColumnIndex(TYPE);
            sizePos = cur.getColumnIndex(SIZE);
            namePos = cur.getColumnIndex(NAME);
            pathPos = cur.getColumnIndex(PATH);
            isonserverPos = cur.getColumnIndex(ISONSERVER);
        }
        afficheAttach.id = cur.getLong(idPos);
        afficheAttach.afficheId = cur.getLong(afficheidPos);
        afficheAttach.attachmentId = cur.getLong(attachmentidPos);
        afficheAttach.type = cur.getShort(typePos);
        afficheAttach.size = cur.getLong(sizePos);
        afficheAttach.name = cur.getString(namePos);
        afficheAttach.path = cur.getString(pathPos);
        afficheAttach.isOnServer = cur.getShort(isonserverPos);

        return afficheAttach;
    }

    public void insertAfficheAttach(AfficheAttach afficheAttach) {
        ContentValues cv = convertAfficheAttachDBToCV(afficheAttach);
        // The row id returned by insert is written back into the entity, so a later
        // updateAfficheAttach call can find the row.
        afficheAttach.id = db.insert(TABLE_NAME, null, cv);
    }

    public void insertAfficheAttachs(List<AfficheAttach> afficheList) {
        for (AfficheAttach affAttach : afficheList) {
            insertAfficheAttach(affAttach);
        }
    }

    public List<AfficheAttach> getAttachByAfficheId(long id) {
        List<AfficheAttach> affichList = new ArrayList<AfficheAttach>();
        // Returns an empty list when no row has this affiche id.
        String sql = "select * from " + TABLE_NAME + " where " + AFFICHEID + "=?";
        String[] selectionArgs = {id + ""};
        Cursor cur = db.rawQuery(sql, selectionArgs);
        while (cur.moveToNext()) {
            affichList.add(convertCursorToAfficheAttach(cur));
        }
        cur.close();
        return affichList;
    }

    public List<AfficheAttach> getPicAttachByAfficheId(long id) {
        List<AfficheAttach> affList = new ArrayList<AfficheAttach>();
        // Works like getAttachByAfficheId but keeps only rows whose type column is 0.
        String sql = "select * from " + TABLE_NAME + " where " + AFFICHEID + " =? and " + TYPE + " = 0";
        String[] selectionArgs = {id + ""};
        Cursor cur = db.rawQuery(sql, selectionArgs);

        while (cur.moveToNext()) {
            AfficheAttach aff = convertCursorToAfficheAttach(cur);
            affList.add(aff);
        }
        cur.close();
        return affList;
    }

    public List<AfficheAttach> getFileAttachByAfficheId(long id) {
        List<AfficheAttach> affList = new ArrayList<AfficheAttach>();
        // Keeps only rows whose type column is 1.
        String sql = "select * from " + TABLE_NAME + " where " + AFFICHEID + " =? and " + TYPE + " = 1";
        String[] selectionArgs = {id + ""};
        Cursor cur = db.rawQuery(sql, selectionArgs);

        while (cur.moveToNext()) {
            AfficheAttach aff = convertCursorToAfficheAttach(cur);
            affList.add(aff);
        }
        cur.close();
        return affList;
    }

    public int updateAfficheAttach(AfficheAttach afficheAttach) {
        ContentValues values = convertAfficheAttachDBToCV(afficheAttach);
        // Matches on the entity's id, so the entity must already hold the row id from
        // insertAfficheAttach or from a query. The return value is the count that db.update passes
        // back.
        return db.update(TABLE_NAME, values, ID + "=?", new String[]{afficheAttach.id + ""});
    }

    public void deleteAllAfficheAttach() {
        // Errors are printed and swallowed here, unlike in deleteByAfficheId, where they reach the
        // caller.
        try {
            db.execSQL("delete from " + TABLE_NAME);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void deleteByAfficheId(long id) {
        db.execSQL("delete from " + TABLE_NAME + " where " + AFFICHEID + "=" + id);
    }

    /**
     * Each id runs its own delete statement, and no transaction is opened here.
     */
    public void deleteByAfficheIds(List<Long> ids) {
        for (long id : ids) {
            deleteByAfficheId(id);
        }
    }

    /**
     * Column order here does not matter to the converter, because it looks columns up by name.
     */
    public static String getCreateSQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ");
        sql.append(TABLE_NAME);
        sql.append("(");
        sql.append(ID);
        sql.append(" integer primary key,");
        sql.append(AFFICHEID);
        sql.append(" long,");
        sql.append(ATTACHMENTID);
        sql.append(" long,");
        sql.append(TYPE);
        sql.append(" short,");
        sql.append(SIZE);
        sql.append(" long,");
        sql.append(NAME);
        sql.append(" varchar,");
        sql.append(PATH);
        sql.append(" varchar,");
        sql.append(ISONSERVER);
        sql.append(" short);");

        return sql.toString();
    }

    /**
     * Drops the table if it exists, which removes every attachment row.
     */
    public static String getDestroySQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("drop table if exists ");
        sql.append(TABLE_NAME);
        sql.append(";");
        return sql.toString();
    }
}
