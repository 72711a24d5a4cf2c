/*
 * Call message wrapper; at construction it keeps the chat record's callRecord reference beside the
 * record itself.
 */
package com.ixvitro.bossmailQNew.model.chatmessage;

import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class VoipChatMessage extends AbsChatMessage {
	private CallRecord callRecord;

	public VoipChatMessage(SingleChat singleChat) {
		super(singleChat);
		this.callRecord = singleChat.callRecord;
	}
}
