/*
 * Models a group chat: its id, name, remark, state, join check mode, host, admins and member list,
 * plus selection flags used when picking contacts (isCheck, isEnable, unEnableCount). Members
 * whose Person.type is true are left out of the counts, person lists and most id strings. Mutators
 * lock the members or admins list they change and then recompute allCount through getSize.
 * Externalization writes only sId; reading rebuilds the object by copying the matching group from
 * GroupCache, so that group must already be cached.
 */
package com.ixvitro.bossmailQNew.data.entity;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Group implements Externalizable {

	private static final long serialVersionUID = -3851929591587467246L;
	public static final int LEVER_HOST = 1;// 群主
	public static final int LEVER_ADMIN = 2;// 管理员
	public static final int LEVER_MEMBER = 3;// 成员

	public static final int STATE_NORMAL = 1;// 群聊天
	public static final int STATE_DISSOLVE = 2;// 解散群
	public static final int STATE_EXIT = 3;// 普通群员被踢
	public static final int STATE_NOT_LOCAL = 4;// 不存在于本地

	public static final int CHECKMODE_ALLOW_ALL = 0;// 允许所有人加群
	public static final int CHECKMODE_AUTHENTICATION = 1;// 认证后加群
	public static final int CHECKMODE_ALLOW_NOBODY = 2;// 不允许加群

	public long updateTime;
	public long sId;
	public String name = "";
	public String remark = "";
	public GroupMember host;
	public int allCount;
	public int state = STATE_NORMAL;
	public boolean isforbidden;
	public short checkMode;
	public List<GroupMember> admins = new ArrayList<GroupMember>();
	public List<GroupMember> members = new ArrayList<GroupMember>();

	public boolean isEnable = true;
	public int unEnableCount;
	public boolean isCheck;// 是否已被组选中

	// for 已有值的更新
	public void updateSelf(Group group) {
		// Lists are taken by reference, not copied. members is assigned before getSize runs, so
		// allCount counts the new list. checkMode and the selection fields are not copied.
		this.sId = group.sId;
		this.name = group.name;
		this.remark = group.remark;
		this.members = group.members;
		this.allCount = getSize();
		this.admins = group.admins;
		this.host = group.host;
		this.updateTime = group.updateTime;
		this.state = group.state;
		this.isforbidden = group.isforbidden;
	}

	/**
	 * 获取当前登录用户群关系
	 * 
	 * @return
	 */
	public GroupMember getSelf() {
		// Locks on the current members list object; updateSelf can swap in a different list.
		synchronized (members) {
			for (GroupMember groupMember : members) {
				if (groupMember.personId == GlobalData.currentAccount.person.personId) {
					return groupMember;
				}
			}
		}

		return null;
	}

	/**
	 * A user who is not found among the members is treated as LEVER_MEMBER.
	 */
	public int getAuth() {
		GroupMember groupMember = getSelf();
		if (groupMember != null)
			return groupMember.lever;
		return LEVER_MEMBER;
	}

	/**
	 * 在后台线程中统计非特殊成员数量
	 */
	public void getAllMemberContactInfo() {
		// Counting runs on a new thread, so allCount changes some time after this returns; callers
		// that read it at once see the old value.
		new Thread() {
			@Override
			public void run() {
				synchronized (members) {
					int count = 0;
					for (GroupMember member : members) {
						if (member.getPerson().type) {
							continue;
						}
						count++;
					}
					allCount = count;
				}

			}
		}.start();

	}

	/**
	 * Sets isCheck to true only when every member whose person type is false is checked. An empty
	 * list also gives true.
	 */
	public void addCheckCount(int changCount) {
		for (GroupMember member : members) {
			if (!member.getPerson().type && !member.getPerson().isCheck) {
				isCheck = false;
				return;
			}
		}
		isCheck = true;
	}

	/**
	 * Changes unEnableCount by the given delta and disables the group once it reaches allCount.
	 * For example, with allCount 5, going from 4 to 5 disables the group and going back to 4
	 * enables it. When allCount is 0, the group stays disabled.
	 */
	public void addEnableCount(int changCount) {
		unEnableCount += changCount;
		if (unEnableCount >= allCount) {
			isEnable = false;
		} else {
			isEnable = true;
		}

	}

	public void setCheck(boolean isCheck) {
		// Returning when the value is unchanged stops the selection from being pushed to members
		// again.
		if (isCheck == this.isCheck) {
			return;
		}
		this.isCheck = isCheck;
		for (GroupMember member : members) {
			Person person = member.getPerson();
			if (person.type) {
				continue;
			}
			if (person.isEnable) {
				// Only members whose person is enabled get the new selection; this group's sId is
				// passed along.
				person.setCheckByCustomGroup(isCheck, -1,sId);
			}

		}
	}

	/**
	 * 剔除数据--------------------------------------
	 * 
	 * @param delPersonIds
	 */
	public void deleteMember(List<Long> delPersonIds) {
		// After a removal, i and size both step back so the next element, which has shifted into
		// slot i, is still checked. For example, deleting B from [A,B,C] at i=1 gives i=0, and the
		// loop then checks C at index 1.
		synchronized (admins) {
			int size = admins.size();
			for (int i = 0; i < size; i++) {
				GroupMember tempGroupMember = admins.get(i);
				for (long memberId : delPersonIds) {
					if (tempGroupMember.personId == memberId) {
						admins.remove(tempGroupMember);
						i--;
						size--;
					}
				}
			}
		}
		synchronized (members) {
			int size = members.size();
			for (int i = 0; i < size; i++) {
				GroupMember tempGroupMember = members.get(i);
				for (long memberId : delPersonIds) {
					if (tempGroupMember.personId == memberId) {
						members.remove(tempGroupMember);
						i--;
						size--;
					}
				}
			}
		}
		allCount = getSize();
	}

	public List<Person> getMemberPersonList() {
		List<Person> personList = new ArrayList<Person>(members.size());
		for (GroupMember groupMember : members) {
			if (!groupMember.getPerson().type) {
				personList.add(groupMember.getPerson());
			}
		}
		return personList;
	}

	/**
	 * @return 不包括特殊元素
	 */
	public int getSize() {
		// Counts members whose person type is false. getPerson may send a contact request for a
		// person whose account is empty.
		int count = 0;
		for (GroupMember tempGroupMember : members) {
			if (!tempGroupMember.getPerson().type) {
				count++;
			}
		}
		return count;
	}

	/**
	 * @param personId
	 * @return
	 */
	public boolean containsMember(long personId) {
		for (GroupMember groupMember : members) {
			if (groupMember.personId == personId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return 群是否已被删除，non-group member
	 */
	public boolean isDeleted() {
		// STATE_DISSOLVE, STATE_EXIT and STATE_NOT_LOCAL all count as deleted.
		return state != STATE_NORMAL;
	}

	/**
	 * 文本-消息不可发原因
	 * 
	 * @return
	 */
	public String getUnSendTipString() {
		// Returns "" for STATE_NORMAL and STATE_NOT_LOCAL.
		String status = "";
		switch(state){
		case Group.STATE_EXIT:
			status = GlobalData.globalContext.getString(R.string.chat_tip_exit_group);

			break;
		case Group.STATE_DISSOLVE:
			status = GlobalData.globalContext.getString(R.string.chat_tip_dissolve_group);

			break;
		}
		
		return status;
	}

	/**
	 * @return "28,44,111,9"
	 */
	public String getAllNormalMemberIdStrings() {
		// Keeps only LEVER_MEMBER entries, so host and admins are left out. For example, host 28
		// with members 44 and 9 gives "44,9". The trailing comma is trimmed, and no matches give
		// "".
		StringBuilder stringBuilder = new StringBuilder(members.size() * 6);

		for (GroupMember member : members) {
			if (member.lever != LEVER_MEMBER) {
				continue;
			}
			if (member.getPerson().type) {
				continue;
			}
			stringBuilder.append(member.personId + ",");
		}

		return stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "";
	}

	/**
	 * @return "28,44,111,9"
	 */
	public String getAllMemberIdStrings() {
		// Includes every member whose person type is false, whatever their level.
		StringBuilder stringBuilder = new StringBuilder(members.size() * 6);
		for (GroupMember groupMember : members) {
			if (groupMember.getPerson().type) {
				continue;
			}
			stringBuilder.append(groupMember.personId + ",");
		}

		return stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "";
	}

	/**
	 * @return "28,44,111,9"
	 */
	public String getMemberIdStrings() {
		// Leaves out the current user as well as members whose person type is true.
		StringBuilder stringBuilder = new StringBuilder(members.size() * 6);
		for (GroupMember groupMember : members) {
			if (groupMember.personId == GlobalData.currentAccount.person.personId) {
				continue;
			}
			if (groupMember.getPerson().type) {
				continue;
			}
			stringBuilder.append(groupMember.personId + ",");
		}

		return stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "";
	}

	/**
	 * @return 除当前用户外的成员id列表
	 */
	public List<Long> getMemberIdList() {
		// Leaves out only the current user. Unlike getMemberIdStrings, it does not check person
		// type.
		List<Long> personIds = new ArrayList<Long>();
		for (GroupMember groupMember : members) {
			if (groupMember.personId == GlobalData.currentAccount.person.personId) {
				continue;
			}
			personIds.add(groupMember.personId);
		}

		return personIds;
	}

	/**
	 * @param id
	 * @param lever
	 */
	public void updateMemberLever(long id, int lever) {
		// Removes the member from admins first, then sets the new level and adds the member back
		// only if the level is admin. Making someone host replaces host, but the previous host's
		// level is left as it was. Sorting then orders members by level: host, then admins, then
		// members.
		synchronized (admins) {
			for (GroupMember gr : admins) {
				if (gr.personId == id) {
					admins.remove(gr);
					break;
				}
			}
		}
		synchronized (members) {
			for (GroupMember gr : members) {
				if (gr.personId == id) {
					gr.lever = lever;
					if (gr.lever == LEVER_HOST) {
						host = gr;
					} else if (gr.lever == LEVER_ADMIN) {
						synchronized (admins) {
							admins.add(gr);
						}
					}
					break;
				}
			}
		}
		Collections.sort(members);
	}

	/**
	 * @param gm
	 */
	public void addMember(GroupMember gm) {
		// Does not check whether the same personId is already present, so a second call adds a
		// duplicate entry.
		if (gm.lever == LEVER_HOST) {
			host = gm;
		} else if (gm.lever == LEVER_ADMIN) {
			synchronized (admins) {
				admins.add(gm);
			}
		}
		synchronized (members) {
			members.add(gm);
		}
		allCount = getSize();
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Reads the id and copies every other field from the group that GroupCache holds for it.
		sId = in.readLong();
		Group tempGroup = GroupCache.getInstance().findGroupById(sId);
		updateSelf(tempGroup);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Only the id is written; readExternal depends on this single long.
		out.writeLong(sId);
	}

	@Override
	public String toString() {
		return "Group [updateTime=" + updateTime + ", sId=" + sId + ", name="
				+ name + ", remark=" + remark + ", state=" + state
				+ ", isforbidden=" + isforbidden + ", checkMode=" + checkMode
				+ "]";
	}

}
