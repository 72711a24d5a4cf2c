/*
 * Builds the organization rows from the domain cache in one of two layouts. When isShowAll is set,
 * other domains exist and the system setting allows it, the account's own domain is shown expanded
 * at lever 0 and followed by its children, then the other domains come sorted at lever 0.
 * Otherwise only the own domain's children are listed, with no domain row above them.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.data.entity.Domain;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrganData extends StructData {
	
	public OrganData(boolean isShowAll) {
		super(isShowAll);
	}

	@Override
    public void initData() {
		organList = new ArrayList<IOrganItem>();
		List<Domain> others = DomainGroupCache
				.getOtherDomainList(account.person.domainName);
		Domain domain = DomainGroupCache.getDomainByName(account.person.domainName);
		
		if(isShowAll && others.size() > 0 && SystemSetting.getInstance().isShowAllDept() ) {
			// 本域
			if(domain != null) {
				OrganDomain ourDomain = new OrganDomain(domain, 0);
				organList.add(ourDomain);
				ourDomain.isExtended = true;
				List<IOrganItem> ourDomainChildList = ourDomain.expand();
				organList.addAll(ourDomainChildList);
			}
			
			List<OrganDomain> subDomainList = new ArrayList<OrganDomain>();
			// 漫游域
			for (Domain d : others) {
				OrganDomain subGroup = new OrganDomain(d, 0);
				subDomainList.add(subGroup);
			}
			Collections.sort(subDomainList);
			organList.addAll(subDomainList);
		}
		else {		
			// If the own domain is missing from the cache, this layout leaves the list empty.
			if(domain != null) {
				// The domain row itself is never added here, and it is built at lever -1 instead
				// of 0.
				OrganDomain ourDomain = new OrganDomain(domain, -1);
				List<IOrganItem> ourDomainChildList = ourDomain.expand();
				organList.addAll(ourDomainChildList);
			}
		}
	}
}
