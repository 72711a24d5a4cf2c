/*
 * Picture message wrapper that adds nothing to its attachment base.
 */
package com.ixvitro.bossmailQNew.model.chatmessage;

import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class PicMessage extends AttachChatMessage {

	public PicMessage(SingleChat singleChat) {
		super(singleChat);
	}

}
