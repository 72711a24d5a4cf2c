/*
 * Base for message wrappers with an attachment; at construction it keeps the chat record's
 * fileTrans reference as ft.
 */
package com.ixvitro.bossmailQNew.model.chatmessage;

import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class AttachChatMessage extends AbsChatMessage {
	protected FileTranslation ft;

	public AttachChatMessage(SingleChat singleChat) {
		super(singleChat);
		this.ft = singleChat.fileTrans;
	}

}
