/*
 * Base for chat message wrappers; it keeps the SingleChat record each subclass is built from.
 */
package com.ixvitro.bossmailQNew.model.chatmessage;

import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class AbsChatMessage {
	protected SingleChat singleChat;

	public AbsChatMessage(SingleChat singleChat) {
		this.singleChat = singleChat;
	}

}
