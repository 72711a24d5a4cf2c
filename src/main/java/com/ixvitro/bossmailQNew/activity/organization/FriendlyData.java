/*
 * Builds the list of domains other than the account's own as root OrganDomain rows at lever 0,
 * sorted by their natural order; each call starts a new organList, unlike OrganFriendly, which
 * nests these domains one level below itself.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.data.entity.Domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendlyData extends StructData {
	@Override
	public void initData() {
		organList = new ArrayList<IOrganItem>();
		List<Domain> others = DomainGroupCache
				.getOtherDomainList(account.person.domainName);

		List<OrganDomain> subDomainList = new ArrayList<OrganDomain>();
		// 漫游域
		for (Domain domain : others) {
			OrganDomain subGroup = new OrganDomain(domain, 0);
			subDomainList.add(subGroup);
		}
		Collections.sort(subDomainList);
		organList.addAll(subDomainList);
	}
}
