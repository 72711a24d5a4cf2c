package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;

public abstract class SingleTypeConversation extends AbsConversation {
	private static final long serialVersionUID = -7785131989117283971L;

	public SingleTypeConversation(BaseChat bc) {
		super(bc);
	}

	/**
	 * Default delete for single-type conversations leaves everything in place.
	 */
	@Override
	public void deleteConversation() {
		
	}

}
