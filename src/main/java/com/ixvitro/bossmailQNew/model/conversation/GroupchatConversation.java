/*
 * Group chat conversation kind that inherits everything from CommonConversation, including its
 * deletion.
 */
package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;

public class GroupchatConversation extends CommonConversation {

	private static final long serialVersionUID = -6144432750171051557L;

	public GroupchatConversation(BaseChat bc) {
		super(bc);
	}

}
