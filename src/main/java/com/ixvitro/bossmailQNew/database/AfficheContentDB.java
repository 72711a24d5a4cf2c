/*
 * Stores the plain and HTML content of affiches in the affichecontent table, one row per affiche
 * id. Entities are converted to ContentValues for inserts, and cursor rows are converted back to
 * entities using column indexes cached in static fields.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.entity.AfficheContent;

import java.util.List;

/**
 * 公告内容表
 */
public class AfficheContentDB extends AbstractDb {
    public static String TABLE_NAME = "affichecontent";
    public static String AFFICHEID = "affiche_id";
    public static String CONTENT = "content";
    public static String HTMLCONTENT = "htmlcontent";

    /**
     * Shared by all instances and filled in by the first cursor that is converted.
     */
    protected static int afficheidPos;
    protected static int contentPos;
    protected static int htmlcontentPos;

    public AfficheContentDB() {
    }

    public ContentValues convertAfficheContentDBToCV(AfficheContent affContent) {
        ContentValues cv = new ContentValues();
        cv.put(AFFICHEID, affContent.afficheId);
        cv.put(CONTENT, affContent.content);
        cv.put(HTMLCONTENT, affContent.htmlContent);
        return cv;
    }

    public AfficheContent convertCursorToAfficheContent(Cursor cur) {
        AfficheContent affContent = new AfficheContent();

        // A zero htmlcontentPos means the indexes are not cached yet. Once set, they are reused
        // for every later cursor, which matches the select * query below.
        if (htmlcontentPos == 0) {
            afficheidPos = cur.getColumnIndex(AFFICHEID);
            contentPos = cur.getColumnIndex(CONTENT);
            htmlcontentPos = cur.getColumnIndex(HTMLCONTENT);
        }
        affContent.afficheId = cur.getLong(afficheidPos);
        affContent.content = cur.getString(contentPos);
        affContent.htmlContent = cur.getString(htmlcontentPos);

        return affContent;
    }

    public void insertAfficheContent(AfficheContent affContent) {
        ContentValues cv = convertAfficheContentDBToCV(affContent);
        // The insert result is not kept because the affiche id itself is the key. A second row
        // with the same affiche id conflicts with the primary key.
        db.insert(TABLE_NAME, null, cv);
    }

    public void insertAfficheContents(List<AfficheContent> afficheContentList) {
        for (AfficheContent affContent : afficheContentList) {
            insertAfficheContent(affContent);
        }
    }

    public AfficheContent getAfficheContentByAfficheId(long id) {
        String sql = "select * from " + TABLE_NAME + " where " + AFFICHEID + " =?";
        String[] selectionArgs = {id + ""};
        Cursor cur = db.rawQuery(sql, selectionArgs);
        AfficheContent affContent = null;
        // Returns null when no row exists. Only the first row is read, and the primary key allows
        // at most one.
        boolean flag = cur.moveToFirst();
        if (flag) {
            affContent = convertCursorToAfficheContent(cur);
        }
        cur.close();
        return affContent;
    }


    public void deleteAllAfficheContent() {
        // Errors are printed and swallowed here, whereas deleteByAfficheId lets them propagate.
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
     * Runs one delete statement per id, with no transaction around the loop.
     */
    public void deleteByAfficheIds(List<Long> ids) {
        for (long id : ids) {
            deleteByAfficheId(id);
        }
    }

    public static String getCreateSQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ");
        sql.append(TABLE_NAME);
        sql.append("(");
        sql.append(AFFICHEID);
        // The affiche id is the primary key, which limits each affiche to a single content row.
        sql.append(" integer primary key,");
        sql.append(CONTENT);
        sql.append(" verchar,");
        sql.append(HTMLCONTENT);
        sql.append(" varchar);");

        return sql.toString();
    }

    public static String getDestroySQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("drop table if exists ");
        sql.append(TABLE_NAME);
        sql.append(";");
        return sql.toString();
    }
}
