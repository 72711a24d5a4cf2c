package com.ixvitro.bossmailQNew.activity.iupdate;

import com.ixvitro.bossmailQNew.data.entity.OAMessage;

/** OA新消息到达监听 */
public interface IOAReceiveListener {
	
	/**收到新消息*/
	void receiveNewMsg(OAMessage oaMsg);

}
