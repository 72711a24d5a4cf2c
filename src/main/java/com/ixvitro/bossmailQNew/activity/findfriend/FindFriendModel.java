/*
 * Strategy for how the find-friend screen searches: each subclass runs a first search and loads
 * further pages, posting progress through the shared handler.
 */
package com.ixvitro.bossmailQNew.activity.findfriend;

import android.os.Handler;

import com.ixvitro.bossmailQNew.activity.FindFriendListActivity;

public abstract class FindFriendModel {

	protected FindFriendListActivity activity;
	protected Handler handler;
	
	public FindFriendModel(FindFriendListActivity _activity, Handler _handler) {
		activity = _activity;
		handler = _handler;
	}
	
	public abstract void doSearch(String searchKey);

	public abstract void doLoadMore(String searchKey, int page);
	
}
