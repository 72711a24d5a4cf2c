/*
 * A placeholder department for the current user's domain, with id 0, parent -1 and both flags off.
 * Building one needs GlobalData.currentAccount.person to be set already.
 */
package com.ixvitro.bossmailQNew.activity.mydept;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Department;

public class DomainDept extends Department {
	private static final long serialVersionUID = 1602582774690873757L;

	public DomainDept() {
		deptId = 0;
		domainName = GlobalData.currentAccount.person.domainName;
		name = "我的部门";
		updateTime = 0;
		parentId = -1;
		type = false;
		isEnable = false;
	}
}
