/*
 * Request for a trial account, command 264. It is sent with sequence number and session id set to
 * zero, and its body is client type 4, then the account and the code in fixed-width fields.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageGetTrialAccount extends Message {

	private String mAccount;
	private String mCode;
	private short mClientType=4;

	
	
	public SMessageGetTrialAccount(String string, String code) {
		super();
		this.mAccount=string;
		this.mCode=code;
		this.mSessionID=0;
		this.mSeqNum=0;
		mCmd = 264;
	}

	@Override
	protected void setSubByte(SendMessageBuilder builder) throws IOException {
		builder.addNode(mClientType);
		builder.addNode(mAccount, 260);
		builder.addNode(mCode, 20);
	}
	
	@Override
	public byte[] getByte() throws IOException {
		// Builds the whole packet here: command, sequence number and session id, then the body.
		// The inherited getByte is not used.
		SendMessageBuilder builder = new SendMessageBuilder();
		builder.addNode(mCmd);
		builder.addNode(mSeqNum);
		builder.addNode(mSessionID);
		setSubByte(builder);
		return builder.getBytes();
	}
}
