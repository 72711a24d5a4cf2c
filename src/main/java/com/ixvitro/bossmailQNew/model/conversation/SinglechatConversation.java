/*
 * One-to-one chat conversation kind that inherits everything from CommonConversation, including
 * its deletion.
 */
package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;

public class SinglechatConversation extends CommonConversation {
	private static final long serialVersionUID = -1112386871982926460L;

	public SinglechatConversation(BaseChat bc) {
		super(bc);
	}

}
