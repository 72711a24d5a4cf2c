package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;

public class CommonConversation extends AbsConversation {

	private static final long serialVersionUID = -2719028264683141308L;

	public CommonConversation(BaseChat bc) {
		super(bc);
	}

	/**
	 * Default for common conversations: deleting leaves bc and storage untouched.
	 */
	@Override
	public void deleteConversation() {
		
	}

}
