/*
 * Forced-logout message, command 96, whose body is the transaction id followed by the session id.
 * The no-argument constructor leaves both at 0 until the caller sets them.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

/**
 * 强制下线
 */
public class SMessageEnforceLogout extends Message {

	public long transid;
	public long sessionid;

	public SMessageEnforceLogout() {
		super();
		mCmd = 96;
	}

	public SMessageEnforceLogout(long transid, long sessionid) {
		super();
		mCmd = 96;
		this.transid = transid;
		this.sessionid = sessionid;
	}

	@Override
	protected void setSubByte(SendMessageBuilder builder) throws IOException {
		builder.addNode(transid);
		builder.addNode(sessionid);
	}

}
