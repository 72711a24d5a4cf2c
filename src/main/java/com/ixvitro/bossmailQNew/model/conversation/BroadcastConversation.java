/*
 * Broadcast conversation kind. Its deleteConversation override only defers to CommonConversation,
 * which drops the cache entry and marks the stored row deleted.
 */
package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;

public class BroadcastConversation extends CommonConversation {
	private static final long serialVersionUID = 3113982434506336780L;

	public BroadcastConversation(BaseChat bc) {
		super(bc);
	}

	/**
	 * Deleted as any common conversation.
	 */
	@Override
	public void deleteConversation() {
		super.deleteConversation();
	}

}
