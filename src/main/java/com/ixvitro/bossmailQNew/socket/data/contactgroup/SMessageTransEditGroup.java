/*
 * Builds the bytes of a command 180 edit request by hand: the transaction id, a constant 1L, the
 * sid, a length for the name, the name, then the order id.
 */
package com.ixvitro.bossmailQNew.socket.data.contactgroup;

import com.ixvitro.comm.thread.data.TransSendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;

public class SMessageTransEditGroup extends TransSendPacket {
	public long sid;
	public String name;
	public long orderid;

	public SMessageTransEditGroup(long sid, String name, long orderid) {
		mCmd = 180;
		this.sid = sid;
		this.name = name;
		this.orderid = orderid;
	}

	@Override
	public byte[] getBytes() throws IOException {
		SendByteBulider smb = new SendByteBulider();
		smb.addNode(transId);
		smb.addNode(1L);
		smb.addNode(sid);
		// The length is the name's byte count in the platform default charset plus one, so "abc"
		// gives 4.
		smb.addNode(name.getBytes().length + 1);
		smb.addNode(name);
		smb.addNode(orderid);
		return smb.getBytes();
	}

}
