/*
 * Conversation kind that inherits everything from CommonConversation, including its cache-and-row
 * deletion.
 */
package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;

public class AfficheConversation extends CommonConversation {
	private static final long serialVersionUID = 1737210026419845200L;

	public AfficheConversation(BaseChat bc) {
		super(bc);
	}

}
