/*
 * Builds the bytes of a command 182 delete request by hand: the transaction id, a constant 1L,
 * then the group sid.
 */
package com.ixvitro.bossmailQNew.socket.data.contactgroup;

import com.ixvitro.comm.thread.data.TransSendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;

public class SMessageTransDeleteGroup extends TransSendPacket {
	public long sid;

	public SMessageTransDeleteGroup(long sid) {
		mCmd = 182;
		this.sid = sid;
	}

	@Override
	public byte[] getBytes() throws IOException {
		SendByteBulider smb = new SendByteBulider();
		smb.addNode(transId);
		// The same fixed 1L sits between the transaction id and the sid in the edit request.
		smb.addNode(1L);
		smb.addNode(sid);
		return smb.getBytes();
	}

}
