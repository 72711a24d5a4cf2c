/*
 * Declares two update overloads and allUpdate. One overload passes an online flag, the other the
 * previous ContactInfo.
 */
package com.ixvitro.bossmailQNew.activity.iupdate;

import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.Person;

public interface IPersonChange {

	/***
	 * 个人状态变化
	 */
	public void update(Person person, boolean online);
	
	
	/***
	 * 个人信息变化
	 */
	public void update(Person person, ContactInfo oldContact);
	
	/**
	 * 通知联系人变化
	 */
	public void allUpdate();
	
}
