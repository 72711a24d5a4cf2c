/*
 * Builds the organization item list by wrapping each cached custom group in an OrganCustomGroup,
 * keeping the cache's order.
 */
package com.ixvitro.bossmailQNew.activity.customgroup;

import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.StructData;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;

import java.util.ArrayList;
import java.util.List;

public class CustomData extends StructData {

	public CustomData() {
		super(true) ;
	}
	
	@Override
	public void initData() {
		this.organList = new ArrayList<IOrganItem>() ;
		// The loop reads a copy, so later changes to the cache list do not affect this pass.
		List<CustomGroup> cgList = new ArrayList<CustomGroup>(CustomGroupCache.getInstance().getCgList()) ;
		int size = cgList.size() ;
		for(int i = 0 ; i < size ; i++) {
			OrganCustomGroup item = new OrganCustomGroup(cgList.get(i)) ;
			organList.add(item) ;
		}
	}
	
	
}
