/*
 * Offline file message wrapper that adds nothing to its attachment base.
 */
package com.ixvitro.bossmailQNew.model.chatmessage;

import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class OfflineFileMessage extends AttachChatMessage {

	public OfflineFileMessage(SingleChat singleChat) {
		super(singleChat);
	}

}
