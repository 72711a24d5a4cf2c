/*
 * Builds the login request: the constructor gathers account, version and device fields, and
 * getByte writes a header of command, sequence number and session id, then the body from
 * setSubByte. The body fields are written in a fixed order, and each string gets the width held in
 * its matching length field.
 */
package com.ixvitro.bossmailQNew.comm.qserver;

import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;
import com.ixvitro.comm.thread.util.Util;

import java.io.IOException;

public class LoginMessage extends Message {
	private String username;
	private int usernameLength = 260;
	private String passowrd;
	private int passowrdLength = 32+4;
	private long versionId;
	/**
	 * Holds the same value, 272, as QserverCommConf.getMaxCmd.
	 */
	private short mMaxCmd = 272;
	private short mSourcetype;
	private String divice_token;
	private int divice_tokenLength = 64 + 1;
	private String divice_id;
	private int divice_idLength = 32 + 1;
	private long mCityid;
	private short mulOnline;
	private int mLoginId;
	private long mState = 0x02;

	public LoginMessage(String username, String passowrd, long versionId,
			short sourcetype,short mulOnline) {
		super();
		this.username = username;
		this.passowrd = passowrd;
		this.versionId = versionId;
		this.mSourcetype = sourcetype;
		this.divice_id = "";
		this.divice_token = "";
		// mCityid is the IP of server info slot 3 converted to a long, so that entry must exist
		// whenever a login message is built.
		this.mCityid = Util.ipToLong(BQQueueManager.getInstance().getServerInfo(3).getIp());
		this.mCmd = 3;
		this.mulOnline = mulOnline;
		// Pre-incrementing the static counter gives the first login id 1, the second 2, and so on
		// for the life of the process.
		mLoginId = ++loginTime;
	}

	// 登录次数计数，用作每次登录的序号
	private static int loginTime;
	
	@Override
	protected void setSubByte(SendMessageBuilder builder) throws IOException {
		builder.addNode(mState);
		builder.addNode(username, usernameLength);
		builder.addNode(passowrd, passowrdLength);
		builder.addNode(versionId);
		builder.addNode(mMaxCmd);
		builder.addNode(mSourcetype);
		builder.addNode(mCityid);
		builder.addNode(divice_token, divice_tokenLength);
		builder.addNode(divice_id, divice_idLength);
		builder.addNode(mulOnline);
		builder.addNode(mLoginId);
	}

	@Override
	public byte[] getByte() throws IOException {
		SendMessageBuilder builder = new SendMessageBuilder();
		builder.addNode(mCmd);
		builder.addNode(mSeqNum);
		builder.addNode(mSessionID);
		setSubByte(builder);
		return builder.getBytes();
	}

}
