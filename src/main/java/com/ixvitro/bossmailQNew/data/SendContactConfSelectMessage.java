package com.ixvitro.bossmailQNew.data;

import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;
import java.util.List;

/**
 * Asks for the chat settings of some members (command 204): their count, then their ids. The
 * reply is 205.
 */
public class SendContactConfSelectMessage extends Message {

	private List<Long> members;

	public SendContactConfSelectMessage(List<Long> members) {
		this.members = members;
		mCmd = CommandConstant.CMDG_CONTACT_CONF_SELECT_MULTIPLE;
	}

	@Override
	protected void setSubByte(SendMessageBuilder builder) throws IOException {
		builder.addNode(members.size());
		for (long member : members) {
			builder.addNode(member);
		}
	}
}
