package com.ixvitro.bossmailQNew.activity.findfriend;

import android.os.Handler;

import com.ixvitro.bossmailQNew.activity.FindFriendListActivity;
import com.ixvitro.bossmailQNew.database.DepartmentDB;
import com.ixvitro.bossmailQNew.socket.data.SMessageContactSelectMultipleTwo;
import com.ixvitro.comm.thread.core.BQQueueManager;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;

/**
 * Department search runs on the local database, so it returns every matching department at once;
 * the persons found for the key are paged by the server.
 */
public class FindFriendByDeptModel extends FindFriendModel {

	public FindFriendByDeptModel(FindFriendListActivity activity, Handler handler) {
		super(activity, handler);
	}

	@Override
	public void doSearch(String searchKey) {
		List<FindFriendItem> findFriendItems = new ArrayList<FindFriendItem>();
		DepartmentDB departmentDB = new DepartmentDB();
		// The query runs inside a transaction. On an exception the list stays empty, but it is
		// still handed to the activity and message 3 is still sent.
		departmentDB.beginTransaction();
		try {
			findFriendItems = departmentDB.findDepartmentByKey(searchKey);
			departmentDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			departmentDB.endTransaction();
		}
		
		activity.addDeptItems(findFriendItems);
		handler.sendEmptyMessage(FindFriendListActivity.FIND_DEPT_LOAD_SUCCESS);
	}

	/**
	 * The persons of a department search come from the server (FIND_DEPT_LOAD_SUCCESS), so the next
	 * page of them is asked for there, 30 per page as the name search does.
	 */
	@Override
	public void doLoadMore(String searchKey, int page) {
		try {
			SMessageContactSelectMultipleTwo contactSelectMultiple = new SMessageContactSelectMultipleTwo(searchKey, searchKey, null, 1L, 1L, 0L, 30L, page);
			contactSelectMultiple.setmCallback(new FindFriendMessageCallback(handler));
			BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(contactSelectMultiple);
		} catch (IOException e) {
			handler.sendEmptyMessage(275);
		}
	}

}
