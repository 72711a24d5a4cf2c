/*
 * Handles a notice that members were added to a group. execute reads the update time, skips two
 * long fields, reads the group id and a counted list of member ids, and passes them to
 * addGroupMember. That method works only on a group already in GroupCache and keeps ids that are
 * not yet members. It appends them to the cached list, writes the new members and the group row in
 * one transaction, and notifies cache listeners.
 */
package com.ixvitro.bossmailQNew.manage.group;

import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.GroupMember;
import com.ixvitro.bossmailQNew.database.GroupDB;
import com.ixvitro.bossmailQNew.database.GroupMemberDB;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.util.ArrayList;
import java.util.List;

public class AddGroupMemberManager {

	public void execute(byte[] recvData) throws ConvertDataException {
		DataParser dp = new DataParser(recvData);
		SMessagePacket rPacket = new SMessagePacket();
		rPacket.fromBytes(dp);
		long updateTime = dp.parseLong();
		// These two values are read only to move the parser forward.
		dp.parseLong();
		dp.parseLong();
		long groupId = dp.parseLong();
		int memberListCount = (int) dp.parseLong();
		List<Long> newMembers = new ArrayList<Long>(memberListCount);
		if (memberListCount > 0) {
			for (int i = 0; i < memberListCount; i++) {
				newMembers.add(dp.parseLong());
			}
		}
		addGroupMember(groupId, newMembers, updateTime);
	}

	/**
	 * 添加组成员。
	 * 
	 * @param groupId
	 * @param newMembers
	 * @param updateTime
	 */
	public static void addGroupMember(long groupId, List<Long> newMembers,
			long updateTime) {
		GroupCache cache = GroupCache.getInstance();
		Group group = cache.findGroupById(groupId);
		if (group != null) {
			// The update time is set even when every id is already a member.
			group.updateTime = updateTime;
			List<GroupMember> gMemberList = new ArrayList<GroupMember>(
					newMembers.size());
			for (long newMemberId : newMembers) {
				if (!group.containsMember(newMemberId)) {
					// New members are created with 3 as the third argument, while
					// CreateGroupManager gives the host 1.
					gMemberList.add(new GroupMember(group.sId, newMemberId,
							3));
				}
			}

			// If every id was a duplicate, the list is empty and neither the database nor
			// listeners are touched.
			if (gMemberList.size() > 0) {
				group.members.addAll(gMemberList);
				group.allCount = group.getSize();
				group.updateTime = updateTime;
				GroupDB groupDb = new GroupDB();
				GroupMemberDB memberDb = new GroupMemberDB();
				try {
					memberDb.beginTransaction();
					memberDb.insertGroupMembers(gMemberList);
					groupDb.updateGroupInfoById(group);
					memberDb.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					memberDb.endTransaction();
				}
				// The notice runs even if the database write failed, since the exception is only
				// printed.
				cache.noticeUpdateGroup(group, true);
			}
		}
	}
}
