/*
 * Audio message wrapper that adds nothing to its attachment base.
 */
package com.ixvitro.bossmailQNew.model.chatmessage;

import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class AudioMessage extends AttachChatMessage {

	public AudioMessage(SingleChat singleChat) {
		super(singleChat);
	}

}
