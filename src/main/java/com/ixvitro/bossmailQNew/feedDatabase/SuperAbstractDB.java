/*
 * Base for the feed table classes: it holds the SQLiteDatabase and builds generic list, query,
 * delete and update operations on getTableName and the per-row methods a subclass supplies. Reads
 * go through getResultFromCursor, which maps each row with cursorToItem and then closes the
 * cursor. The transaction methods pass straight to the database so callers can group several
 * operations into one commit.
 */
package com.ixvitro.bossmailQNew.feedDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作抽象类
 */
public abstract class SuperAbstractDB<T> implements IFeedTable<T> {
    protected SQLiteDatabase sdb;

    public SuperAbstractDB(SQLiteDatabase db) {
        this.sdb = db;
    }

    /**
     * 开始事物
     */
    public void beginTransaction() {
        // Call this first, then setTransactionSuccessful once the work succeeded, then
        // endTransaction in a finally; without the middle call the end rolls everything back.
        sdb.beginTransaction();
    }

    public void setTransactionSuccessful() {
        sdb.setTransactionSuccessful();
    }

    /**
     * 结束事物
     */
    public void endTransaction() {
        sdb.endTransaction();
    }

    @Override
    public void addItems(List<T> items) {
        // Each item is a separate insert; wrap the call in a transaction to commit them together.
        for (T item : items) {
            addItem(item);
        }
    }

    @Override
    public List<T> getAllItem() {
        Cursor crs = sdb.query(getTableName(), null, null, null, null, null, null);
        return getResultFromCursor(crs);
    }

    /**
     * 针对单表查询
     */
    @Override
    public List<T> getItemsByField(String key, String value) {
        String where = key + "=?";
        String[] args = new String[]{value};
        Cursor crs = sdb.query(getTableName(), null, where, args, null, null, null);
        return getResultFromCursor(crs);
    }

    /**
     * Consumes and closes the cursor, so callers must not use it afterwards.
     */
    protected List<T> getResultFromCursor(Cursor crs) {
        List<T> ret = new ArrayList<T>();
        T item = null;
        while (crs.moveToNext()) {
            item = cursorToItem(crs);
            ret.add(item);
        }
        crs.close();
        return ret;
    }

    @Override
    public void removeItemsByField(String key, String value) {
        String where = key + "=?";
        String[] args = new String[]{value};
        sdb.delete(getTableName(), where, args);
    }


    /**
     * 根据字段值删除多项
     */
    @Override
    public void removeItemsByField(String key, List<String> values) {
        // All deletes commit together. An exception before setTransactionSuccessful rolls back
        // every one of them and is only printed, not rethrown. An empty list commits nothing.
        sdb.beginTransaction();
        try {
            for (String v : values) {
                removeItemsByField(key, v);
            }
            sdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sdb.endTransaction();
        }
    }

    protected void updateItemByField(String key, String value, ContentValues cv) {
        String where = key + "=?";
        String args[] = new String[]{value};
        sdb.update(getTableName(), cv, where, args);
    }

    @Override
    public void updateMultipleItems(List<T> items) {
        // Calls the subclass updateItem for each item, with no transaction of its own.
        for (T item : items) {
            updateItem(item);
        }
    }

    protected abstract String getTableName();
}
