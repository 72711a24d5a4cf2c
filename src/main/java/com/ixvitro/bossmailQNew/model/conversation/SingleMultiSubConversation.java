/*
 * Abstract base for single-type entries that group sub-conversations. Each subclass supplies how
 * to clear its unread count and how to delete all its subs.
 */
package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;

public abstract class SingleMultiSubConversation extends SingleTypeConversation {
	private static final long serialVersionUID = -6645404153566297710L;

	public SingleMultiSubConversation(BaseChat bc) {
		super(bc);
	}

	public abstract void clearUnreadCount();

	public abstract void deleteAllSubConversation();

}
