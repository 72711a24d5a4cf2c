/*
 * Represents a user-defined contact group whose member ids are stored as a comma-separated string.
 * checkCount and unEnableCount are running totals compared with allCount to derive isCheck and
 * isEnable. setCheck pushes a selection change down to each member via
 * Person.setCheckByCustomGroup and adds up the changes they report. isSameMember and updateSelf
 * compare member strings; changing the members resets chatId to CUSTOM_INIT_CHAT_ID so the chat
 * panel is linked again.
 */
package com.ixvitro.bossmailQNew.data.entity;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义组
 */
public class CustomGroup implements Serializable {

	private static final long serialVersionUID = -8054061608125628493L;
	
	public static final long CUSTOM_INIT_CHAT_ID = 0L;
	
	/** 服务器端组ID */
	public long sId;
	
	/**  组里人  */
	public String member;
	/**  组名称  */
	public String name;
	/**  orderId  */
	public long orderId;
	/**  更新时间  */
	public long updateTime;
	/**  所有人数  */
	public int allCount;
	/**  已检查人数  */
	public int checkCount;
	/**  在线在线人数  */
	public int onlineCount;
	/** 该组人员不可用数 */
	public int unEnableCount;
	/**  是选中  */
	public boolean isCheck;
	/**  组里人是否可用  */
	public boolean isEnable = true;
	/**  所在时间  */
	public long clientTime;
	/** 通信面板chatId */
	public long chatId = CUSTOM_INIT_CHAT_ID;
	
	/**
	 * The change may be negative. Example: with allCount 3 and checkCount 2, adding 1 reaches 3
	 * and marks the group checked; adding -1 afterwards unchecks it.
	 */
	public void addCheckCount(int delCheckCount) {
		checkCount += delCheckCount;
		if (checkCount >= allCount) {
			isCheck = true;
		} else {
			isCheck = false;
		}
	}
	
	/**
	 * The group becomes disabled only once the disabled count reaches allCount, that is, when
	 * every member is unavailable.
	 */
	public void addEnableCount(int delEnableCont) {
		unEnableCount += delEnableCont;
		if (unEnableCount >= allCount) {
			isEnable = false;
		} else {
			isEnable = true;
		}
	}
	
	/**
	 * 得到组里所有人
	 */
	public List<Person> getMembers() {
		List<Person> personList = new ArrayList<>();
		// A null or empty member string gives an empty list, never null.
		if (member == null || member.equals("")) {
			return new ArrayList<>();
		}
		for (String s : member.split(",")) {
			if (s == null || s.equals("")) {
				continue;
			}
			Person person = PersonCache.getPersonById(Long.parseLong(s));
			// Ids missing from PersonCache, or persons whose type flag is true, are left out.
			if (person != null && !person.type) {
				personList.add(person);
			}
		}
		return personList;
	}
	
	/**
	 * 确认或取消选中自定义组
	 * 
	 * @param check
	 */
	public void setCheck(boolean check) {
		// Unchanged selections return early, so members are not toggled twice.
		if (check == isCheck)
			return;
		isCheck = check;
		List<Person> personList = CustomGroupCache.getInstance()
				.findPersonsByGid(this);
		int delCheckCount = 0;
		for (Person p : personList) {
			// Each member reports how much its own check state changed. The sum is added to
			// checkCount directly, without calling addCheckCount.
			delCheckCount += p.setCheckByCustomGroup(check, this.sId,-1L);
		}
		checkCount += delCheckCount;
	}

	/**
	 * 判断是不是同一个组
	 * 
	 * @param member
	 * @return
	 */
	public boolean isSameMember(String member) {
		// Example: own member "3,7" against "3,7,me" loses the current user and becomes [3,7]; all
		// own ids are found and the sizes match, so the result is true.
		int index = 0;
		List<Long> list1 = ZzyUtil.splitStringToLong(this.member);
		List<Long> list2 = ZzyUtil.splitStringToLong(member);
		// Long.valueOf forces List.remove(Object), removing the value rather than an index. Only
		// one occurrence is removed.
		list2.remove(Long.valueOf(GlobalData.currentPersonId));
		for (Long l : list1) {
			if (!list2.contains(l)) {
				return false;
			}
			index++;
		}
		if (index == list2.size()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 通过新组更新自己
	 * @param newcg
	 */
	public void updateSelf(CustomGroup newcg) {
		sId = newcg.sId;
		clientTime = newcg.clientTime;
		allCount = newcg.allCount;
		name = newcg.name;
		// A change in members unlinks the chat on both this group and newcg. this.member must be
		// non-null here.
		if(!this.member.equals(newcg.member)){
			this.chatId = CUSTOM_INIT_CHAT_ID;
			newcg.chatId = CUSTOM_INIT_CHAT_ID;
		}
		this.member = newcg.member;
		orderId = newcg.orderId;
		updateTime = newcg.updateTime;
	}
	
	@Override
	public String toString() {
		// Omits checkCount, unEnableCount, isCheck and chatId.
		return "CustomGroup [sId=" + sId + ", clientTime=" + clientTime + ",name=" + name + ", member="
				+ member + ", orderId=" + orderId + ", updateTime="
				+ updateTime + ", allCount=" + allCount + ", onlineCount="
				+ onlineCount + "]";
	}
}
