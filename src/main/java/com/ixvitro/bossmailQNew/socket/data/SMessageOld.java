/*
 * Standalone message, not derived from Message, whose bytes are only the command and the sequence
 * number; mLen is not written and appears only in toString.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageOld {

	public short mLen;
	public short mCmd;
	public long mSeqNum = 0;

	public SMessageOld(short cmdType) {
		mCmd = cmdType;
	}
	
	public byte[] getBytes() {
		SendMessageBuilder builder = new SendMessageBuilder();
		try {
			builder.addNode(mCmd);
			builder.addNode(mSeqNum);
			return builder.getBytes();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the builder throws, the stack trace is printed and null is returned, so callers must
		// check for null.
		return null;
	}
	

	public String toString() {
		// 0x20 sets an initial capacity of 32 characters.
		return new StringBuilder(0x20)
				.append("SMessageOld [mLen=").append(mLen).append(", mCmd=")
				.append(mCmd).append(", mSeqNum=").append(mSeqNum).append("]").toString();
	}
}
