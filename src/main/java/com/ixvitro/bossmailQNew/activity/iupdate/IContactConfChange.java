package com.ixvitro.bossmailQNew.activity.iupdate;

import java.util.List;

/**联系人会议变化监听  */
public interface IContactConfChange {
	
	/**通知联系人会议变化   */
	void notifyPersonConfChange(List<Long> confids,List<Long> personids);
	
}
