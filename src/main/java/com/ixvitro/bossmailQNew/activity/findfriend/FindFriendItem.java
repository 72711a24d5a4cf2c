/*
 * Common shape of a search result row, a person or a department as told by getType; the two
 * subclasses' compareTo order departments before persons.
 */
package com.ixvitro.bossmailQNew.activity.findfriend;

import android.content.Context;

public abstract class FindFriendItem implements Comparable<FindFriendItem> {
	
	public static final int PERSON_TYPE = 0;
	public static final int DEPT_TYPE = 1;
	
	public abstract long getId();
	
	public abstract int getType();
	
	public abstract String getName();

	public abstract String getAccount();
	
	public abstract String getVarchat();
	
	public abstract String getTypeName();
	
	public abstract void ClickItem(Context context);
}
