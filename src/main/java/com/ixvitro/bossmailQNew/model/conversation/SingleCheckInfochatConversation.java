/*
 * Check-info entry whose unread clearing and sub deletion both do nothing, so calling them leaves
 * cache and database unchanged.
 */
package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;

public class SingleCheckInfochatConversation extends SingleMultiSubConversation {
	private static final long serialVersionUID = -5325921503880920393L;

	public SingleCheckInfochatConversation(BaseChat bc) {
		super(bc);
	}

	@Override
	public void clearUnreadCount() {

	}

	@Override
	public void deleteAllSubConversation() {

	}

}
