package com.ixvitro.bossmailQNew.data;

import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;
import java.util.List;

/**
 * Moves contacts into a contact group (command 184): after the transId, the group id, the count of
 * contacts and their ids. The reply is 185.
 */
public class SendContactSetGroupMessage extends TransMessage {

	private List<Long> contactIdList;

	private long groupId;

	public SendContactSetGroupMessage(List<Long> contactIdList, long groupId) {
		super();
		mCmd = CommandConstant.CMDG_CONTACT_SET_GROUPING;
		this.contactIdList = contactIdList;
		this.groupId = groupId;
	}

	@Override
	protected void setTransSubByte(SendMessageBuilder builder) throws IOException {
		builder.addNode(groupId);
		builder.addNode(contactIdList.size());
		for (long id : contactIdList) {
			builder.addNode(id);
		}
	}
}
