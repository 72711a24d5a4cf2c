/*
 * List entry for a department in the search results. It has no account, pinyin or type text, and a
 * click opens FindDeptMemListActivity with the department name as the "deptName" extra.
 */
package com.ixvitro.bossmailQNew.activity.findfriend;

import android.content.Context;
import android.content.Intent;

import com.ixvitro.bossmailQNew.activity.FindDeptMemListActivity;
import com.ixvitro.bossmailQNew.data.entity.Department;

public class FindFriendDeptItem extends FindFriendItem {
	protected Department dept;
	
	public FindFriendDeptItem(Department department) {
		dept = department;
	}

	@Override
	public int compareTo(FindFriendItem another) {
		// Departments sort before every person, and among themselves by ascending deptId. The
		// person item returns 1 against a department, so a sorted mixed list puts all departments
		// first.
		if (another.getType() == PERSON_TYPE) {
			return -1;
		} else {
			if (this.getId() < another.getId()) {
				return -1;
			} else if (this.getId() > another.getId()) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	@Override
	public long getId() {
		return dept.deptId;
	}

	@Override
	public int getType() {
		return DEPT_TYPE;
	}

	@Override
	public String getName() {
		return dept.name;
	}

	@Override
	public String getAccount() {
		return "";
	}

	@Override
	public String getVarchat() {
		return "";
	}

	@Override
	public String getTypeName() {
		return "";
	}

	@Override
	public void ClickItem(Context context) {
		Intent toDeptMem = new Intent(context, FindDeptMemListActivity.class);
		toDeptMem.putExtra("deptName", dept.name);
		context.startActivity(toDeptMem);
	}
	
}
