package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;

/**
 * Single-type conversation with no behaviour of its own beyond the base.
 */
public class OAMessageConversation extends SingleTypeConversation {

	private static final long serialVersionUID = 5233049912756872623L;

	public OAMessageConversation(BaseChat bc) {
		super(bc);
	}

}
