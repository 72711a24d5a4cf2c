/*
 * Team conversation kind adding nothing to TeamConversation; deletion comes from
 * SingleTypeConversation.
 */
package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;

public class BQTeamConversation extends TeamConversation {
	private static final long serialVersionUID = 5580891407567499180L;

	public BQTeamConversation(BaseChat bc) {
		super(bc);
	}

}
