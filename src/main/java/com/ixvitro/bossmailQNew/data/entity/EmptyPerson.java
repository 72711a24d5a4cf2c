/*
 * EmptyPerson is a Person with every field set to a neutral default so it can be used where no
 * real record exists. One constructor builds it from an Account, with deptId 0 and both states
 * offline. The other builds it from a person id, with deptId -1, the id digits as name, PC online,
 * and the given friend update time.
 */
package com.ixvitro.bossmailQNew.data.entity;

import com.ixvitro.bossmailQNew.util.ChangeToPinYin;

/**
 * name为空时 使用的默认人员对象
 */
public class EmptyPerson extends Person {
    
	private static final long serialVersionUID = -364298776650601524L;

	public EmptyPerson(Account account) {
		super();
		this.account = account.singleName;
		this.alias = "";
		this.bindEmail = "";
		this.bindMobile = "";
		this.name = account.singleName;
		this.headPic = "0";
		this.deptId = 0;
		this.domainName = account.getDomain();
		this.headPicSearchTime = 1;
		this.headPicUpdateTime = 0;
		this.isCheck = false;
		this.isEnable = true;
		this.isforbidden = false;
		this.isfeedforbidden = false;
		this.mobile = "";
		// name must be assigned first, because pinyin is derived from it.
		this.pinyin = ChangeToPinYin.getPinYin(name);
		this.tel = "";
		this.remark = "";
		this.type = false;
		this.mobileState = Person.PERSON_OFFLINE;
		this.pcState = Person.PERSON_OFFLINE;
	}
	
	/**
	 * 按人员id构造，pcState为2
	 */
	public EmptyPerson(long person_id , long friend_updateTime){
		this.personId = person_id;
		// The name is the decimal id, so the pinyin below is computed from digits.
		this.name = "" + person_id;
		this.headPic = "0";
		this.account = "";
		this.alias = "";
		this.bindEmail = "";
		this.bindMobile = "";
		this.deptId = -1;
		this.domainName = "";
		this.headPicSearchTime = 1;
		this.headPicUpdateTime = 0;
		this.isCheck = false;
		this.isEnable = true;
		this.isforbidden = false;
		this.isfeedforbidden = false;
		this.mobile = "";
		this.pinyin = ChangeToPinYin.getPinYin(name);
		this.tel = "";
		this.remark = "";
		this.type = false;
		this.mobileState = Person.PERSON_OFFLINE;
		// PC state is online here, while the Account constructor leaves both states offline.
		this.pcState = Person.PERSON_ONLINE;
		this.friend_updatetime = friend_updateTime;
	}
	
}
