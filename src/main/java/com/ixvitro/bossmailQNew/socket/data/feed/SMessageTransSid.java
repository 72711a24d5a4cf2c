/*
 * Transactional request whose body is a single sid, with the command code supplied by the caller.
 * One class therefore serves any command whose body is just a sid.
 */
package com.ixvitro.bossmailQNew.socket.data.feed;

import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageTransSid extends TransMessage {
	public long sid;
	public SMessageTransSid(long sid,short cmd) {
		super();
		this.mCmd = cmd;
		this.sid = sid;
	}

	@Override
	protected void setTransSubByte(SendMessageBuilder smb) throws IOException {
		smb.addNode(sid);
	}

	@Override
	public String toString() {
		return "SMessageTransSid [sid=" + sid + "]";
	}

	

}
