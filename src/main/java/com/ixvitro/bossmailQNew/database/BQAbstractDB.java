/*
 * Gives SuperAbstractDB subclasses the writable database from DatabaseHelper.getDatabaseHelper()
 * when they are constructed.
 */
package com.ixvitro.bossmailQNew.database;

import com.ixvitro.bossmailQNew.feedDatabase.SuperAbstractDB;

public abstract class BQAbstractDB<T> extends SuperAbstractDB<T> {
	public BQAbstractDB(){
		super(DatabaseHelper.getDatabaseHelper().getWritableDatabase());
	}
}
