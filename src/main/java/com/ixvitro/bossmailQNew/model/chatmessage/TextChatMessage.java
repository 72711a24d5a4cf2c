/*
 * Text message wrapper holding only the chat record, with no attachment reference.
 */
package com.ixvitro.bossmailQNew.model.chatmessage;

import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class TextChatMessage extends AbsChatMessage {

	public TextChatMessage(SingleChat singleChat) {
		super(singleChat);
	}

}
