/*
 * OrganPerson item that also keeps the GroupMember it was built from, taking its person from that
 * member. setLeverIv shows the member's lever icon, and GroupMemberComparator reads the member for
 * ordering.
 */
package com.ixvitro.bossmailQNew.activity.parperson;

import android.view.View;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.data.entity.GroupMember;

/**
 * 组内成员
 * 
 */
public class OrganGroupMember extends OrganPerson {

	private GroupMember groupMember;
	
	public OrganGroupMember(GroupMember groupMember, int type) {
		super(groupMember.getPerson(), type);
		this.groupMember = groupMember;
	}
	
	@Override
	public void setLeverIv(ImageView groupLeverIv) {
		groupLeverIv.setVisibility(View.VISIBLE);
		groupLeverIv.setImageResource(groupMember.getLeverResId());
	}
	
	public GroupMember getGroupMember() {
		return groupMember;
	}

}
