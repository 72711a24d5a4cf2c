/*
 * Builds the answer to a join request, command 0x00eb. Its body is the request id followed by a
 * short state.
 */
package com.ixvitro.bossmailQNew.socket.data.group;

import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageGroupJoinReply extends TransMessage{

	private long reqId;
	private short state;	//0 同意 1 拒绝
	
	public SMessageGroupJoinReply(long reqId, short state) {
		mCmd = 0x00eb;
		
		this.reqId = reqId;
		// The state is flipped: an argument of 1 sends 0, and any other value sends 1, so both 0
		// and 2 are sent as 1.
		this.state = (short)(state == 1 ? 0 : 1); // UI：0 同意 1拒绝 intent：1同意 0拒绝
	}

	@Override
	protected void setTransSubByte(SendMessageBuilder byteBulider) throws IOException {
		byteBulider.addNode(reqId);
		byteBulider.addNode(state);
	}
	
	@Override
	public String toString() {
		return "SMessageGroupJoinReply [reqId=" + reqId + ", state=" + state
				+ "]";
	}
}
