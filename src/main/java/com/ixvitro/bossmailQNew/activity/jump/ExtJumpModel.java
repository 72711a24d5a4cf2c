/*
 * Receives find-friend search results, keeps the latest list for getResults and tells a Handler
 * whether zero, one or several people were found.
 */
package com.ixvitro.bossmailQNew.activity.jump;

import android.os.Handler;

import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendItem;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendNotice;

import java.util.ArrayList;
import java.util.List;

public class ExtJumpModel implements FindFriendNotice.IFindFriend {
	public static final int FIND_NO_PERSON = 10;
	public static final int FIND_ONE_PERSON = 11;
	public static final int FIND_MORE_PERSON = 12;
	private Handler handler;
	private List<FindFriendItem> results = new ArrayList<FindFriendItem>();

	public ExtJumpModel(Handler handler) {
		this.handler = handler;
	}

	public List<FindFriendItem> getResults() {
		return results;
	}

	@Override
	public void loadfindfriend(int totalCount, int BegPos, int MaxCount,
			List<FindFriendItem> list) {
		// Only the list is used. A null list is stored as it is, so getResults can then return
		// null, and it counts as no result.
		this.results = list;
		if (list == null || list.size() == 0) {
			handler.sendEmptyMessage(FIND_NO_PERSON);
		} else if (list.size() == 1) {
			handler.sendEmptyMessage(FIND_ONE_PERSON);
		} else {
			handler.sendEmptyMessage(FIND_MORE_PERSON);
		}
	}
}
