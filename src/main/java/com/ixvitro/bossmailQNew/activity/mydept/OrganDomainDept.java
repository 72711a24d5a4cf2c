/*
 * Stands for the people who sit directly under a domain rather than in any of its head
 * departments. Its counts are the domain's totals minus the totals of each head department in
 * DepartmentCache. Expanding, checking and listing sub-persons all use DepartmentCache's
 * head-person list. That list is looked up by the placeholder's domain name, which comes from the
 * current account. The counts instead use the domain named in the constructor.
 */
package com.ixvitro.bossmailQNew.activity.mydept;

import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.data.entity.Department;
import com.ixvitro.bossmailQNew.data.entity.Domain;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.util.ArrayList;
import java.util.List;

public class OrganDomainDept extends OrganMyDept {

	private static final long serialVersionUID = 4015663055597484992L;

	private Domain domain;

	public OrganDomainDept(final String domainName) {
		super(new DomainDept());
		// Null when DomainGroupCache has no domain of that name; both counts then return 0.
		domain = DomainGroupCache.getDomainByName(domainName);
	}

	@Override
	public int getOnlineCount() {
		if (domain == null) {
			return 0;
		}
		// Example: a domain with 50 online and head departments with 30 and 15 online gives 50 −
		// 30 − 15 = 5.
		int count = domain.onlineCount;
		for (Department d : DepartmentCache.getHeadDepts(domain.name)) {
			count -= d.onlineCount;
		}
		return count;
	}

	@Override
	public int getAllCount() {
		if (domain == null) {
			return 0;
		}
		int count = domain.allCount;
		for (Department d : DepartmentCache.getHeadDepts(domain.name)) {
			count -= d.allCount;
		}
		return count;
	}

	@Override
	public List<IOrganItem> expand() {
		List<Person> list = DepartmentCache
				.getHeadPersonByDomainName(dept.domainName);
		// Passes no departments and a fixed level of 1, so expansion yields only person rows, one
		// level below this item.
		return super.addDeptAndPersonItems(new ArrayList<Department>(), list,
				1);
	}

	@Override
	public void setCheck(boolean isCheck) {
		List<Person> children = DepartmentCache
				.getHeadPersonByDomainName(dept.domainName);
		for (Person p : children) {
			p.setCheck(isCheck);
		}
	}

	@Override
	public List<Person> getAllSubPersons() {
		return DepartmentCache.getHeadPersonByDomainName(dept.domainName);
	}

	@Override
	public boolean isCheck() {
		List<Person> children = DepartmentCache
				.getHeadPersonByDomainName(dept.domainName);
		for (Person p : children) {
			if (!p.isCheck) {
				return false;
			}
		}
		// An empty head-person list also reads as checked.
		return true;
	}
}
