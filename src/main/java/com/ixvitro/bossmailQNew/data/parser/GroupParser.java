/*
 * Decodes one chat group from a byte parser into group and records whether the current user is
 * among its members. Fields are consumed in a fixed order. A group not in normal state yields only
 * its id, state and update time. For a normal group the host and admins are built first, so the
 * member loop reuses those same objects instead of creating new ones.
 */
package com.ixvitro.bossmailQNew.data.parser;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.GroupMember;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 客户端聊群解析处理类
 *
 */
public class GroupParser {
	
	/**
	 * 标识当前用户是否在群成员中
	 */
	public boolean isSelfIn = false;
	
	public Group group = new Group();

	public void convertByDp(DataParser dp) throws ConvertDataException {
		group.sId = dp.parseLong();
		group.state = dp.parseShort();
		group.updateTime = dp.parseLong();
		if (group.state == Group.STATE_NORMAL) 
		{
			int nameLen = (int) dp.parseLong();
			group.name = dp.parseString(nameLen);
			int remarkLen = (int) dp.parseLong();
			group.remark = dp.parseString(remarkLen);
			group.checkMode = dp.parseShort();
			// This value is read and discarded so that the fields after it stay aligned.
			dp.parseShort();
			long hostId = dp.parseLong();
			GroupMember host = new GroupMember(group.sId, hostId, 1);
			group.host = host;
			long adminCount = dp.parseLong();
			group.admins = new ArrayList<GroupMember>();
			for(int i = 0; i < adminCount; i++) {
				long adminId = dp.parseLong();
				GroupMember admin = new GroupMember(group.sId, adminId, 2);
				group.admins.add(admin);
			}
			int memberCount = (int) dp.parseLong();
			group.members = new Vector<GroupMember>();
			for(int i = 0; i < memberCount; i++) {
				long memberId = dp.parseLong();
				boolean isSuperAdmin = true;
				// GlobalData.currentAccount must be set, because its person id is read for every
				// member.
				if(memberId == GlobalData.currentAccount.person.personId){
					isSelfIn = true;
				}
				if(memberId == hostId) {
					group.members.add(group.host);
					isSuperAdmin = false;
				}
				for(GroupMember admin : group.admins) {
					if(memberId == admin.personId) {
						group.members.add(admin);
						isSuperAdmin = false;
						break;
					}
				}
				// Still true only when the id matched neither the host nor any admin, so a new
				// GroupMember is created with 3.
				if(isSuperAdmin) {
					GroupMember member = new GroupMember(group.sId, memberId, 3);
					group.members.add(member);
				}
			}
		}
	}

	@Override
	public String toString() {
		return "GroupParser [group=" + group + "]";
	}

}
