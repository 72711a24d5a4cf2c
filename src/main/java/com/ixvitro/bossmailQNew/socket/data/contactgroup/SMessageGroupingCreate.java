/*
 * Outgoing transactional request with command 178, whose transaction body is just the group name.
 */
package com.ixvitro.bossmailQNew.socket.data.contactgroup;

import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageGroupingCreate extends TransMessage {
	public String name;
	public SMessageGroupingCreate(String name){
		super();
		mCmd=178;
		this.name=name;
	}
	@Override
	protected void setTransSubByte(SendMessageBuilder smb) throws IOException {
		// The name is written with a size argument of 61, and SendMessageBuilder decides how that
		// size shapes the bytes.
		smb.addNode(name,61);
	}
	@Override
	public String toString() {
		return "SMessageGroupingCreate [name=" + name + ", transId=" + transId + ", mlen=" + mlen + ", mCmd=" + mCmd
				+ ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
	}

}
