package com.ixvitro.bossmailQNew.activity.iupdate;

import com.ixvitro.bossmailQNew.data.entity.CustomGroup;

/**
 * 自定义分组更新
 */
public interface ICustomGroupNotice {
	/**添加自定义分组  */
	void addCustomGroup(CustomGroup group);
	
	/**删除自定义分组 */
	void deleteCustomGroup(long id);
	
	/**自定义分组修改；是否有更改浏览记录标志*/
	void updateCustomGroup(CustomGroup group, boolean $operation);
}
