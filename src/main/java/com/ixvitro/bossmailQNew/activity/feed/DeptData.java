/*
 * Builds the department-only organization list for the current account's domain.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import com.ixvitro.bossmailQNew.activity.organization.OrganDomain;
import com.ixvitro.bossmailQNew.activity.organization.StructData;
import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.data.entity.Domain;

import java.util.ArrayList;

/**
 * 组织结构部门数据
 *
 */
public class DeptData extends StructData {

    public DeptData() {
        super(false);
    }

    @Override
    public void initData() {
        // Builds a new list on each call; a domain name missing from DomainGroupCache leaves it
        // empty.
        organList = new ArrayList<>();
        Domain domain = DomainGroupCache.getDomainByName(account.person.domainName);
        if (domain != null) {
            OrganDomain od = new OrganDomain(
                    domain, 0);
            organList.addAll(od.expandOnlyDept());
        }

    }
}
