package com.ixvitro.bossmailQNew.data;

import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

/**
 * Leaves a multi-person chat (command 23): create id, chat id and the counted list of the chat's
 * members, as AddToMultiChat sends them.
 */
public class QuitMultiChat extends Message {

	private BaseMultiChatData baseMultiChatData;

	public QuitMultiChat(BaseMultiChatData baseMultiChatData) {
		this.baseMultiChatData = baseMultiChatData;
		mCmd = CommandConstant.CMDG_CHAT_EXIT;
	}

	@Override
	protected void setSubByte(SendMessageBuilder builder) throws IOException {
		builder.addNode(baseMultiChatData.getCreateId());
		builder.addNode(baseMultiChatData.getChatId());
		String partner = baseMultiChatData.getPartner() == null ? "" : baseMultiChatData.getPartner();
		int count = 0;
		for (String s : partner.split(",")) {
			if (!s.trim().equals("")) {
				count++;
			}
		}
		builder.addNode(count);
		for (String s : partner.split(",")) {
			if (!s.trim().equals("")) {
				builder.addNode(Long.valueOf(s.trim()));
			}
		}
	}
}
