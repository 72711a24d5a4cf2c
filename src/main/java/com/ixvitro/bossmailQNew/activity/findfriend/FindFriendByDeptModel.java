package com.ixvitro.bossmailQNew.activity.findfriend;

import android.os.Handler;

import com.ixvitro.bossmailQNew.activity.FindFriendListActivity;
import com.ixvitro.bossmailQNew.database.DepartmentDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Department search runs on the local database, so it returns every match at once and has no
 * paging.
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
		handler.sendEmptyMessage(3);
	}

	@Override
	public void doLoadMore(String searchKey, int page) {
	}

}
