/*
 * Builds the item list for the "my department" view. The root is one OrganMyDept, or a DomainDept
 * placeholder when no root is given. It is marked extended, and the items its expand returns are
 * appended after it.
 */
package com.ixvitro.bossmailQNew.activity.mydept;

import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganDept;
import com.ixvitro.bossmailQNew.activity.organization.StructData;
import com.ixvitro.bossmailQNew.data.entity.Department;

import java.util.ArrayList;
import java.util.Collections;

public class MyDeptData extends StructData {

	public MyDeptData(Department rootDept) {
		organList = new ArrayList<IOrganItem>();
		Department dept;
		// With a null root the placeholder has id 0, so OrganMyDept reports an all count of 1 for
		// it.
		if (rootDept == null) {
			dept = new DomainDept();
		} else {
			dept = rootDept;
		}
		organList.add(new OrganMyDept(dept));
		((OrganDept) organList.get(0)).isExtended = true;
		organList.addAll(((OrganDept) organList.get(0)).expand());
	}

	@Override
	public void initData() {
	}

	@Override
	public void sortAll() {
		// Sorts every item, the root included, by IOrganItem's natural ordering.
		Collections.sort(organList);
	}
}
