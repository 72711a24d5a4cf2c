/*
 * Builds a group search request, command 0x00e7. Its body is the sid, a case-sensitivity short and
 * the name in a 61-wide field.
 */
package com.ixvitro.bossmailQNew.socket.data.group;

import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageGroupQuery extends TransMessage{

	public long sid;
	public short caseSensitive; // is sensitive 是否区分大小写
	public String name;
	
	public SMessageGroupQuery(long sid, String name) {
		mCmd = 0x00e7;
		
		this.sid = sid;
		// The constructor always sets caseSensitive to 1, but the field is public, so a caller can
		// change it before the message is sent.
		this.caseSensitive = 1;
		this.name = name;
	}

	@Override
	protected void setTransSubByte(SendMessageBuilder byteBulider)
			throws IOException {
		byteBulider.addNode(sid);
		byteBulider.addNode(caseSensitive);
		byteBulider.addNode(name, 61);
	}
}
