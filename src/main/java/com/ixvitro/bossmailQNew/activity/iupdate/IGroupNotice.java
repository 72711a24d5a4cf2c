/*
 * Declares group callbacks: add and update pass the Group, while delete passes only its id.
 */
package com.ixvitro.bossmailQNew.activity.iupdate;

import com.ixvitro.bossmailQNew.data.entity.Group;

public interface IGroupNotice {
	/**添加群组 */
	void addGroup(Group group);
	/** 删除群组 */
	void deleteGroup(long id);
	/**更新群组*/
	void updateGroup(Group group, boolean $operation);
}
