package com.ixvitro.bossmailQNew.data;

import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;
import java.util.List;

/**
 * Sets or clears "do not disturb" for persons, groups or feeds (command 166): after the transId,
 * the operation type, the count of ids and the ids. The reply is 167.
 */
public class SendNoHintMessage extends TransMessage {

	private List<Long> ids;

	private long type;

	public SendNoHintMessage(List<Long> ids, long type, short cmd) {
		super();
		mCmd = cmd;
		this.ids = ids;
		this.type = type;
	}

	@Override
	protected void setTransSubByte(SendMessageBuilder builder) throws IOException {
		builder.addNode(type);
		builder.addNode(ids.size());
		for (long id : ids) {
			builder.addNode(id);
		}
	}
}
