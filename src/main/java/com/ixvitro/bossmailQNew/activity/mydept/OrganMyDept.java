/*
 * Tree item for the signed-in user's own department, always shown under a localized "my
 * department" name rather than the department's own name. Its counts subtract each visible
 * sub-department from the totals OrganDept reports, leaving the people placed directly in this
 * department. expand lists only those people, one level deeper, with no sub-department rows.
 * Setting the check sets every direct person, and the item reads as checked only when all of them
 * are.
 */
package com.ixvitro.bossmailQNew.activity.mydept;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganDept;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.entity.Department;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.util.ArrayList;
import java.util.List;

public class OrganMyDept extends OrganDept {
	private static final long serialVersionUID = -6865350364991836527L;

	public OrganMyDept(Department dept) {
		// The item always sits at tree level 0.
		super(dept, 0);
	}

	@Override
	public String getName() {
		return GlobalData.globalContext.getResources().getString(
				R.string.my_department);
	}

	@Override
	public int getOnlineCount() {
		int count = super.getOnlineCount();
		// Example: 12 online in total and visible sub-departments with 4 and 3 online gives 12 − 4
		// − 3 = 5.
		for (Department d : DepartmentCache.getVisibleSubDeptById(this.dept.deptId)) {
			count -= d.onlineCount;
		}
		return count;
	}

	@Override
	public int getAllCount() {
		int count = super.getAllCount();
		// Id 0 is the placeholder department, which is counted as just the current user and
		// ignores the inherited total.
		if (dept.deptId == 0) {
			return 1; // 还是一个人
		}

		for (Department d : DepartmentCache.getVisibleSubDeptById(this.dept.deptId)) {
			count -= d.allCount;
		}
		return count;
	}

	@Override
	public List<IOrganItem> expand() {
		List<Person> list = DepartmentCache.getSubPersonByDeptId(dept.deptId);
		return addDeptAndPersonItems(new ArrayList<Department>(), list,
				lever + 1);
	}

	@Override
	public void setCheck(boolean isCheck) {
		List<Person> children = DepartmentCache
				.getSubPersonByDeptId(dept.deptId);
		for (Person p : children) {
			p.setCheck(isCheck);
		}
	}

	@Override
	public List<Person> getAllSubPersons() {
		return DepartmentCache.getSubPersonByDeptId(dept.deptId);
	}

	@Override
	public boolean isCheck() {
		List<Person> children = DepartmentCache
				.getSubPersonByDeptId(dept.deptId);
		for (Person p : children) {
			if (!p.isCheck) {
				return false;
			}
		}
		// A department with no direct people also reads as checked.
		return true;
	}
}
