/*
 * Labels a search-result person with where they belong. A person with deptId 0 gets the display
 * name of their domain, and anyone else gets their department's name. The label is looked up on
 * the first call and cached, but an empty result is looked up again on the next call.
 */
package com.ixvitro.bossmailQNew.activity.organ;

import android.content.Context;

import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.data.entity.Domain;
import com.ixvitro.bossmailQNew.data.entity.Person;

public class OrganSearchPerson extends OrganPerson {
	private String deptName = "";

	public OrganSearchPerson(Person person, int imageSize) {
		super(person, imageSize);
	}

	@Override
	public String getTypeName(Context context) {
		if (deptName.length() < 1) {
			if (person.deptId == 0) {
				Domain domain = DomainGroupCache
						.getDomainByName(person.domainName);
				deptName = domain == null ? "" : domain.showName;

			} else {
				deptName = DepartmentCache.getDeptById(person.deptId).name;
			}
		}
		return deptName;
	}

}
