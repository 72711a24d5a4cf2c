/*
 * Video call message wrapper; at construction it keeps the chat record's callRecord reference
 * beside the record itself.
 */
package com.ixvitro.bossmailQNew.model.chatmessage;

import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class VoipVideoChatMessage extends AbsChatMessage {
	private CallRecord callRecord;

	public VoipVideoChatMessage(SingleChat singleChat) {
		super(singleChat);
		this.callRecord = singleChat.callRecord;
	}
}
