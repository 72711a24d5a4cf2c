package com.ixvitro.bossmailQNew.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the account database tables. Every instance works on the writable database of the
 * shared DatabaseHelper, whose onCreate/onUpgrade create the tables from each subclass's
 * getCreateSQL().
 */
public abstract class AbstractDb {

	protected SQLiteDatabase db;

	public AbstractDb() {
		db = DatabaseHelper.getDatabaseHelper().getWritableDatabase();
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}
}
