/*
 * Team conversation kind holding a protected AbsTeam field; deletion and the getters come from its
 * bases.
 */
package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.model.team.AbsTeam;

public class TeamConversation extends SingleTypeConversation {
	private static final long serialVersionUID = 8960344393062787497L;
	protected AbsTeam team;

	public TeamConversation(BaseChat bc) {
		super(bc);
	}

}
