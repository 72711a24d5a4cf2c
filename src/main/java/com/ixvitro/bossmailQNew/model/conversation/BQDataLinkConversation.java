/*
 * Conversation kind that inherits everything from CommonConversation, including its cache-and-row
 * deletion.
 */
package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;

public class BQDataLinkConversation extends CommonConversation {
	private static final long serialVersionUID = -2759780108437876088L;

	public BQDataLinkConversation(BaseChat bc) {
		super(bc);
	}

}
