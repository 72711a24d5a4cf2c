/*
 * Holds one contact group, either a custom group (type 0) or a fixed group (type 1). Its member
 * list is loaded lazily from PersonCache the first time getPersons is called and then kept.
 */
package com.ixvitro.bossmailQNew.data.entity;

import com.ixvitro.bossmailQNew.data.cache.PersonCache;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索接口或者 信息分享接口默认加上 “我的联系人” “新朋友”两个分组
 */
public class ContactGroup implements Serializable {

	private static final long serialVersionUID = 4763885991301005780L;
	
	/**
	 * Names of the two default groups, 我的联系人 ("my contacts") and 新朋友 ("new friends").
	 */
	public static final String GROUP_MY_CONTACTS = "我的联系人";
	public static final String GROUP_NEW_FRIEND = "新朋友";

	/** id */
	public long id;
	/** 分组名 */
	public String name;
	/** 添加时间 */
	public long addtime;
	/** 最后的修改时间(可以用来列表排序) */
	public long updatetime;
	/** 0:自定义分组;(可修改名字可删除此分组，默认0)1:固定分组(不能修改名字，只能加或删除联系人) */
	public int type;
	/** 排序号 */
	public long orderId;
	
	/** 分组人员 */
	private List<Person> persons;
	
	public static final int TYPE_CUSTOM = 0;
	public static final int TYPE_FIX = 1;
	
	/** 已删除 */
	public static final int STATE_DELETED = 1;
	/** 普通 */
	public static final int STATE_NORMAL = 0;


	public ContactGroup() {
	}

	/**
	 * orderId stays 0 and persons stays null until getPersons loads them.
	 */
	public ContactGroup(long id, String name, long addtime, long updatetime,
			int type) {
		this.id = id;
		this.name = name;
		this.addtime = addtime;
		this.updatetime = updatetime;
		this.type = type;
	}

	/**
	 * 更新自己联系人组
	 * @param contactGroup
	 */
	public void updateSelf(ContactGroup contactGroup) {
		// Copies only the name and update time. The id, type, orderId and any cached member list
		// stay as they are.
		name = contactGroup.name;
		updatetime = contactGroup.updatetime;
	}
	
	/**
	 * 返回此组中的人员(没有“通讯录”特有的type类型)
	 * @return
	 */
	public List<Person> getPersons() {
		// The cache is queried only once; later calls return the same list even if the group's
		// membership changes.
		if (persons == null) {
			persons = PersonCache.getPersonsByContactGroupId(id);
		}
		
		return persons;
	}

	@Override
	public String toString() {
		// persons prints as null until getPersons has been called.
		return "ContactGroup [id=" + id + ", name=" + name + ", addtime="
				+ addtime + ", updatetime=" + updatetime + ", type=" + type
				+ ", orderId=" + orderId + ", persons=" + persons + "]";
	}
	
	
}
