/*
 * Gives each feed table class the writable database from
 * FeedDatabaseHelper.getFeedDatabaseHelper().
 */
package com.ixvitro.bossmailQNew.feedDatabase;

public abstract  class FeedAbstractDB<T> extends SuperAbstractDB<T> {

    public FeedAbstractDB() {
        super(FeedDatabaseHelper.getFeedDatabaseHelper().getWritableDatabase());
    }
}
