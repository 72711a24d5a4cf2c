/*
 * Searches contacts by name on the server: both calls queue a SMessageContactSelectMultipleTwo on
 * the "QServer" send list with the key in its first two fields. A FindFriendMessageCallback
 * attached to each message posts only send failures to the handler.
 */
package com.ixvitro.bossmailQNew.activity.findfriend;

import android.os.Handler;

import com.ixvitro.bossmailQNew.activity.FindFriendListActivity;
import com.ixvitro.bossmailQNew.socket.data.SMessageContactSelectMultipleTwo;
import com.ixvitro.comm.thread.core.BQQueueManager;

import java.io.IOException;

public class FindFriendByNameModel extends FindFriendModel {

	public FindFriendByNameModel(FindFriendListActivity activity, Handler handler) {
		super(activity, handler);
	}

	@Override
	public void doSearch(String searchKey) {
		try {
			// The first search asks for page 1 with a page size of 10000, so result sets up to
			// that size arrive in one page.
			SMessageContactSelectMultipleTwo contactSelectMultiple = new SMessageContactSelectMultipleTwo(searchKey, searchKey, null, 1L, 1L, 0L, 10000L, 1L);
			contactSelectMultiple.setmCallback(new FindFriendMessageCallback(handler));
			BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(contactSelectMultiple);
		} catch (IOException e) {
			// An IOException while building or queuing posts the same code 275 the callback uses
			// for a failed send, so both cases reach the screen alike.
			handler.sendEmptyMessage(275);
		}
	}

	@Override
	public void doLoadMore(String searchKey, int page) {
		try {
			// Further pages use 30 per page with the caller's page number.
			SMessageContactSelectMultipleTwo contactSelectMultiple = new SMessageContactSelectMultipleTwo(searchKey, searchKey, null, 1L, 1L, 0L, 30L, page);
			contactSelectMultiple.setmCallback(new FindFriendMessageCallback(handler));
			BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(contactSelectMultiple);
		} catch (IOException e) {
			handler.sendEmptyMessage(275);
		}
	}

}
