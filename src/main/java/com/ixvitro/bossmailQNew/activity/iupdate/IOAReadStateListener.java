package com.ixvitro.bossmailQNew.activity.iupdate;

import com.ixvitro.bossmailQNew.data.entity.OAMessage;

/** OA消息阅读状态改变时监听 */
public interface IOAReadStateListener {
	
	/**OA消息阅读状态改变*/
	void readStateChange(OAMessage oaMsg, boolean isReading);

}
