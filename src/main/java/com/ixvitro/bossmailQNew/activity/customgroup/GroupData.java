/*
 * Fills the organization item list by wrapping each cached group in an OrganGroup, keeping the
 * cache's order.
 */
package com.ixvitro.bossmailQNew.activity.customgroup;

import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.StructData;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.entity.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupData extends StructData {

	public GroupData() {
		super(true) ;
	}
	
	@Override
	public void initData() {
		this.organList = new ArrayList<IOrganItem>() ;
		// Iterating a copy keeps later changes to the cache list out of this pass.
		List<Group> groups = new ArrayList<Group>(GroupCache.getInstance().getGroupList()) ;
		int size = groups.size() ;
		for(int i = 0 ; i < size ; i++) {
			OrganGroup item = new OrganGroup(groups.get(i)) ;
			organList.add(item) ;
		}
	}
	
	
}
