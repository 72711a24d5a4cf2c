/*
 * Contract a feed table implements for one row type T: adding, removing, updating and querying
 * rows, and converting single rows to and from Cursor and ContentValues.
 */
package com.ixvitro.bossmailQNew.feedDatabase;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

/**
 * Table operations shared by the feed tables (see SuperAbstractDB).
 */
public interface IFeedTable<T> {

	long addItem(T item);

	void addItems(List<T> items);

	void removeItem(T item);

	/**
	 * Two overloads remove rows matched on one field, by a single value or by a list of values.
	 */
	void removeItemsByField(String key, String value);

	void removeItemsByField(String key, List<String> values);

	void updateItem(T item);

	void updateMultipleItems(List<T> items);

	void updateItemField(Long key, String fieldName, String value);

	List<T> getAllItem();

	List<T> getItemsByField(String key, String value);

	T cursorToItem(Cursor cursor);

	ContentValues itemToContentValues(T item);
}
