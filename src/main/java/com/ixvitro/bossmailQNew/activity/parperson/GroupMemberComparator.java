/*
 * Orders group member items. Items whose person type is false come before those whose type is
 * true, then lower lever comes first, then names are compared with ZzyUtil.compareFixedString.
 * Both items are cast to OrganGroupMember, so only that type can be sorted.
 */
package com.ixvitro.bossmailQNew.activity.parperson;

import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.data.entity.GroupMember;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.Comparator;

/**
 * 组成员的比较方式
 * 
 */
public class GroupMemberComparator implements Comparator<IOrganItem>{

	@Override
	public int compare(IOrganItem object1, IOrganItem object2) {
		if(object1 instanceof IOrganItem && object2 instanceof IOrganItem){
			OrganPerson op1 = (OrganPerson) object1;
			OrganPerson op2 = (OrganPerson) object2;
			if(op2.getPerson().type && !op1.getPerson().type){
				return -1;
			}
			if(!op2.getPerson().type && op1.getPerson().type){
				return 1;
			}
			OrganGroupMember om1 = (OrganGroupMember) object1;
			OrganGroupMember om2 = (OrganGroupMember) object2;
			
			GroupMember gm1 = om1.getGroupMember();
			GroupMember gm2 = om2.getGroupMember();
			// Only the sign of the lever difference is used; e.g. 1 minus 3 gives -1, so lever 1
			// sorts before lever 3.
			int re = gm1.lever - gm2.lever;
			if(re > 0){
				return 1;
			}else if(re < 0){
				return -1;
			}else{
				return ZzyUtil.compareFixedString(gm1.getPerson().name, gm2.getPerson().name);
			}
		}else{
			return 0;
		}
	}
	
}
