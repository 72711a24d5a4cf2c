/*
 * Builds command 211, which asks to sync from a given 64-bit sid, splitting the sid into two
 * halves that setSubByte writes high half first, then low half.
 */
package com.ixvitro.bossmailQNew.socket.data.message;

import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

/**
 * 同步库请求消息
 * 
 * 
 */
public class SMessageSyncRequest extends Message {
	public long mRecvSidHigh;
	public long mRecvSidLow;

	public SMessageSyncRequest(long recvSid) {
		mCmd = 211;
		mRecvSidLow = 0xffffffffL & recvSid;
		// The shift is arithmetic, so a negative sid gives a negative high half; for example
		// 0x100000005 gives high 1 and low 5.
		mRecvSidHigh = recvSid >> 32;
	}

	@Override
	protected void setSubByte(SendMessageBuilder mSendBuilder)
			throws IOException {
		mSendBuilder.addNode(mRecvSidHigh);
		mSendBuilder.addNode(mRecvSidLow);
	}

	@Override
	public String toString() {
		return "SMessageSyncRequest [mRecvSidHigh=" + mRecvSidHigh
				+ ", mRecvSidLow=" + mRecvSidLow + ", mlen=" + mlen + ", mCmd="
				+ mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID
				+ "]";
	}

}
