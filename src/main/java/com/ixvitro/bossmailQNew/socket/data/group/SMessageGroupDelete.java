/*
 * Builds the request that dissolves a group, command 0x008b. The callback passed in is kept on the
 * message, and the body is only the group sid.
 */
package com.ixvitro.bossmailQNew.socket.data.group;

import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

/**
 * 解散群
 */
public class SMessageGroupDelete extends TransMessage {

	public long sid;

	public SMessageGroupDelete(long sid, IMessageCallBack mCallback) {
		setmCallback(mCallback);
		mCmd = 0x008b;
		this.sid = sid;
	}

	@Override
	protected void setTransSubByte(SendMessageBuilder byteBulider)
			throws IOException {
		byteBulider.addNode(sid);
	}

	@Override
	public String toString() {
		// Prints header fields inherited from TransMessage as well as sid, which helps match the
		// request to its reply.
		return "SMessageGroupDelete [sid=" + sid + ", transId=" + transId
				+ ", mlen=" + mlen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum
				+ ", mSessionID=" + mSessionID + "]";
	}

}
