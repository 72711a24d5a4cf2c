package com.ixvitro.bossmailQNew.activity.iupdate;

import com.ixvitro.bossmailQNew.data.entity.ContactGroup;

/**
 * 联系人分组更新
 */
public interface IContactGroupNotice {
	/** 添加分组  */
	void addContactGroup(ContactGroup group);
	
	/** 删除分组  */
	void deleteContactGroup(long id);
	
	/** 联系人分组修改；是否有更改浏览记录标志 */
	void updateContactGroup(ContactGroup group, boolean $operation);
}
