/*
 * A placeholder for a department that does not exist, with id -1, counting only the current user.
 * Its all count is 1, and its online count is 1 when GlobalData.IS_ACCOUNT_ONLINE is 0, else 0.
 */
package com.ixvitro.bossmailQNew.activity.mydept;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Department;

public class UnExistDept extends Department {

	private static final long serialVersionUID = -5518818380619166551L;
	/**
	 * These four fields hide the Department fields of the same names. Only the two counts are also
	 * copied into the inherited fields; parentId and type are set only here.
	 */
	public long parentId;
	public boolean type;
	public int onlineCount;
	public int allCount;

	public UnExistDept() {
		deptId = -1;
		domainName = GlobalData.currentAccount.person.domainName;
		name = "我的部门";
		updateTime = 0;
		parentId = -1;
		type = false;
		onlineCount = (GlobalData.IS_ACCOUNT_ONLINE == 0 ? 1 : 0);
		allCount = 1;
		super.onlineCount = onlineCount;
		super.allCount = allCount;
	}
}
